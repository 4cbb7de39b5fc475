/*
 * Keeps chat messages in one app-private file, one JSON object per line. save appends a line, and
 * load reads the whole file and returns a window counted back from the newest end. Both methods
 * are synchronized on the class, so within the process a read never sees a half-written line.
 */
package com.welvolor.android.utils;

import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.data.BRMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录，保存在设备上，每行一条消息
 */
public class ChatHistory {
    private static File file() {
        return new File(AppContextHolder.getAppContext().getFilesDir(), "welvolor_chat_history");
    }

    /**
     * count messages, skipping the offset newest ones, oldest first.
     */
    public static synchronized List<BRMessage> load(int offset, int count) {
        List<BRMessage> all = new ArrayList<>();
        if (file().exists()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file()), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    all.add(BRJson.toBean(line, BRMessage.class));
                }
            } catch (IOException e) {
                BRLogger.w(e);
            }
        }
        // For example, with 10 messages stored, offset 2 and count 3 give end 8 and return indexes
        // 5 to 7; an offset larger than the size gives an empty list.
        int end = Math.max(0, all.size() - offset);
        // The window is copied so the result does not keep the whole list alive through a subList
        // view.
        return new ArrayList<>(all.subList(Math.max(0, end - count), end));
    }

    public static synchronized void save(BRMessage message) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(), true), StandardCharsets.UTF_8)) {
            out.write(BRJson.toJson(message) + "\n");
        } catch (IOException e) {
            BRLogger.w(e);
        }
    }
}

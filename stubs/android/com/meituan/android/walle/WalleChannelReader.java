/*
 * Scans the file's tail backwards for the end-of-central-directory signature and takes the central
 * directory offset from it. It then checks the signing block footer just before that offset and
 * walks the length-ID pairs for the channel ID. A bad size, a missing block, or a read or JSON
 * error gives null.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Walle channel reader: reads the channel map (a JSON object under ID 0x71777777)
 * that the packer writes into the APK signing block of the installed APK.
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_MAGIC = 0x06054b50;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    private WalleChannelReader() {
    }

    /**
     * The value of key in the channel map, or null when there is no map or no such key.
     */
    public static String get(Context context, String key) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            String json = readChannelBlock(file);
            return json == null ? null : new JSONObject(json).optString(key, null);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static String readChannelBlock(RandomAccessFile file) throws IOException {
        int tailSize = (int) Math.min(file.length(), 22 + 0xffff);
        ByteBuffer tail = read(file, file.length() - tailSize, tailSize);
        for (int i = tailSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_MAGIC) {
                return readChannelBlock(file, tail.getInt(i + 16) & 0xffffffffL);
            }
        }
        return null;
    }

    private static String readChannelBlock(RandomAccessFile file, long centralDirectory) throws IOException {
        if (centralDirectory < 32) {
            return null;
        }
        ByteBuffer footer = read(file, centralDirectory - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        long blockSize = footer.getLong(0);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
                || blockSize < 24 || blockSize + 8 > centralDirectory) {
            return null;
        }
        ByteBuffer pairs = read(file, centralDirectory - blockSize, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            if (length < 4 || length - 4 > pairs.remaining()) {
                return null;
            }
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (id == CHANNEL_BLOCK_ID) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}

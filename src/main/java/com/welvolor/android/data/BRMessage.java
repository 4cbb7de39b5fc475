/*
 * Chat message model with factory methods for sent, system and time messages. The type string
 * marks where a message came from and is what isOutgoing and isSystemMessage compare against.
 * Times are kept in seconds since the epoch.
 */
package com.welvolor.android.data;

import android.text.TextUtils;

import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.utils.BRUtils;

public class BRMessage {
    public String msgType;
    public BRValueListener<String> callback;


    public String chatId;
    public String sendId;
    public String receiveId;
    public String content;
    public String extras = "";
    public String type = From.service.from;
    public boolean outgoing;
    /**
     * Seconds, not milliseconds, to match the 180-second check in isExpired.
     */
    public long datetime = System.currentTimeMillis() / 1000L;

    public boolean isOutgoing() {
        return TextUtils.equals(type, Type.send.type) || TextUtils.equals(type, Type.all.type);
    }

    public boolean isSystemMessage() {
        return TextUtils.equals(type, From.system.from);
    }

    /**
     * Expired once 180 seconds have passed; for example datetime 1000 expires from 1180 on.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000L - datetime >= 180;
    }

    /**
     * Setting type to send makes isOutgoing return true for this message.
     */
    public static BRMessage createSendMessage(String content) {
        BRMessage message = new BRMessage();
        message.type = Type.send.type;
        message.content = content;
        message.outgoing = true;
        message.extras ="";
        return message;
    }

    public static BRMessage createSystemMessage(String content) {
        BRMessage message = new BRMessage();
        message.type = From.system.from;
        message.content = content;
        return message;
    }

    /**
     * A system message whose content is the current time, formatted by BRUtils.
     */
    public static BRMessage createTimeMessage() {
        BRMessage message = new BRMessage();
        message.type = From.system.from;
        message.content = BRUtils.formatTime(System.currentTimeMillis());
        return message;
    }

    /**
     * Each constant carries its own string; ping's string is "heartbeat", not its name.
     */
    public enum Type {
        login("login"), logout("logout"), ping("heartbeat"), send("send"), all("all");

        public String type;

        Type(String type) {
            this.type = type;
        }
    }

    public enum From {
        send("send"), service("service"), system("system");
        String from;

        From(String from) {
            this.from = from;
        }
    }
}

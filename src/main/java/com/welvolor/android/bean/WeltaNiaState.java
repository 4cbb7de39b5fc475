/*
 * Immutable result passed to every BREventListener callback. WeltaNiaChannel builds a success with
 * an empty message and a failure with the channel's text, so an empty msg does not by itself mean
 * success.
 */
package com.welvolor.android.bean;

/**
 * The outcome of an SDK call: success and a message.
 */
public class WeltaNiaState {
    private final boolean success;
    private final String msg;

    public WeltaNiaState(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "WeltaNiaState{" +
                "success=" + success +
                ", msg='" + msg + '\'' +
                '}';
    }
}

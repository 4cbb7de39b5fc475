/*
 * Single-method callback used by ErrorDialog buttons and by BRUISocket for chat messages.
 */
package com.welvolor.android.event;

/**
 * Receives one value, for example the dialog whose button was pressed.
 */
public interface BRValueListener<T> {
    void onValue(T value);
}

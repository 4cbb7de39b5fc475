/*
 * Receiver for bytes pushed to it either as an array range or as a ByteBuffer, where both forms
 * may throw IOException.
 */
package com.android.apksigner.core.util;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface DataSink {
    void consume(byte[] buffer, int offset, int size) throws IOException;

    void consume(ByteBuffer buffer) throws IOException;
}

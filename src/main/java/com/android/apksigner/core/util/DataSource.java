/*
 * Byte source of known size, read by offset: returned as a ByteBuffer, copied into one, fed to a
 * DataSink, or narrowed by slice.
 */
package com.android.apksigner.core.util;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface DataSource {
    long size();

    ByteBuffer getByteBuffer(long offset, int size) throws IOException;

    void copyTo(long offset, int size, ByteBuffer buffer) throws IOException;

    void feed(long offset, long size, DataSink sink) throws IOException;

    DataSource slice(long offset, long size);
}

/*
 * Exposes the bytes a ByteBuffer has left as a DataSource. Every read returns a new view over the
 * same content, and that view has its own position and limit. Offsets count from the caller's
 * position at construction time.
 */
package com.android.apksigner.core.internal.util;

import com.android.apksigner.core.util.DataSink;
import com.android.apksigner.core.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * DataSource over the bytes between a buffer's position and limit, which it leaves untouched.
 */
public class ByteBufferDataSource implements DataSource {
    private final ByteBuffer buffer;
    private final int size;

    public ByteBufferDataSource(ByteBuffer buffer) {
        // slice() makes index 0 the caller's current position, so capacity equals the remaining
        // count: position 10 and limit 30 give a size of 20.
        this.buffer = buffer.slice();
        this.size = this.buffer.capacity();
    }

    @Override
    public long size() {
        return size;
    }

    @Override
    public ByteBuffer getByteBuffer(long offset, int size) {
        checkRange(offset, size);
        // Each call works on a fresh duplicate, so one read's position and limit never show up in
        // another read or in the stored slice.
        ByteBuffer result = buffer.duplicate();
        result.position((int) offset).limit((int) offset + size);
        return result.slice();
    }

    @Override
    public void copyTo(long offset, int size, ByteBuffer dest) {
        dest.put(getByteBuffer(offset, size));
    }

    @Override
    public void feed(long offset, long size, DataSink sink) throws IOException {
        // The range is checked against the long size before the int cast, so an oversized request
        // throws instead of being truncated.
        checkRange(offset, size);
        sink.consume(getByteBuffer(offset, (int) size));
    }

    @Override
    public DataSource slice(long offset, long size) {
        return new ByteBufferDataSource(getByteBuffer(offset, (int) size));
    }

    private void checkRange(long offset, long size) {
        // With a source size of 20, offset 15 and size 5 pass, but offset 15 and size 6 throw.
        if (offset < 0 || size < 0 || offset + size > this.size) {
            throw new IndexOutOfBoundsException("offset: " + offset + ", size: " + size + ", source size: " + this.size);
        }
    }
}

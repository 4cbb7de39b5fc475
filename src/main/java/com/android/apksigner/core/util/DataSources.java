/*
 * Static factory that wraps a ByteBuffer as a DataSource; the private constructor prevents
 * instances, and a null buffer is rejected with NullPointerException.
 */
package com.android.apksigner.core.util;

import com.android.apksigner.core.internal.util.ByteBufferDataSource;

import java.nio.ByteBuffer;

public abstract class DataSources {
    private DataSources() {
    }

    public static DataSource asDataSource(ByteBuffer buffer) {
        if (buffer == null) {
            throw new NullPointerException();
        }
        return new ByteBufferDataSource(buffer);
    }
}

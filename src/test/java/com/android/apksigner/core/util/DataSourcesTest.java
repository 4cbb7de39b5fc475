/*
 * Checks DataSources.asDataSource on a ByteBuffer whose position is 1, so the source sees bytes 1
 * to 7. It covers reads, copies, feeding to a sink and slicing, plus the bounds and null checks.
 */
package com.android.apksigner.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class DataSourcesTest {
    /**
     * Drains the remaining bytes into an array, which advances the buffer's position.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] result = new byte[buffer.remaining()];
        buffer.get(result);
        return result;
    }

    @Test
    public void readsCopiesFeedsAndSlicesTheBufferBytes() throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{0, 1, 2, 3, 4, 5, 6, 7});
        buffer.position(1);
        DataSource source = DataSources.asDataSource(buffer);
        assertEquals(7, source.size());
        // Source offset 2 is buffer index 3, so reading two bytes gives {3, 4}, and the wrapped
        // buffer's own position stays at 1.
        assertArrayEquals(new byte[]{3, 4}, bytes(source.getByteBuffer(2, 2)));
        assertEquals(1, buffer.position());

        ByteBuffer dest = ByteBuffer.allocate(3);
        source.copyTo(4, 3, dest);
        assertArrayEquals(new byte[]{5, 6, 7}, dest.array());

        ByteArrayOutputStream fed = new ByteArrayOutputStream();
        source.feed(1, 3, new DataSink() {
            @Override
            public void consume(byte[] data, int offset, int size) {
                fed.write(data, offset, size);
            }

            @Override
            public void consume(ByteBuffer data) {
                byte[] chunk = bytes(data);
                fed.write(chunk, 0, chunk.length);
            }
        });
        assertArrayEquals(new byte[]{2, 3, 4}, fed.toByteArray());

        // The slice starts at buffer index 4 and is 4 bytes long, so its offset 1 holds 5, and
        // reading 2 bytes from offset 3 runs past its end.
        DataSource slice = source.slice(3, 4);
        assertEquals(4, slice.size());
        assertArrayEquals(new byte[]{5, 6}, bytes(slice.getByteBuffer(1, 2)));
        assertThrows(IndexOutOfBoundsException.class, () -> slice.getByteBuffer(3, 2));
        assertThrows(NullPointerException.class, () -> DataSources.asDataSource(null));
    }
}

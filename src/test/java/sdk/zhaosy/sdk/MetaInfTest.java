/*
 * Checks where ZhaosySplashActivity.META_INF looks for a key. install writes a small zip as the
 * app's APK, optionally with a signing block before the central directory, and points sourceDir at
 * it. The test installs three such APKs in turn: a Walle map holding the key, a Walle map without
 * it, and neither.
 */
package sdk.zhaosy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MetaInfTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * An APK with the given META-INF entry and, when channelJson is set, a signing block holding
     * the Walle channel map.
     */
    private void install(String entry, String value, String channelJson) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.putNextEntry(new ZipEntry(entry));
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
        byte[] apk = zip.toByteArray();
        if (channelJson != null) {
            byte[] json = channelJson.getBytes(StandardCharsets.UTF_8);
            // Sizes: 8 for the leading size field, 12 for the pair's length and ID, the JSON, then
            // 24 for the trailing size and the 16-byte magic. With the 25-byte map of the first
            // case that is 69, and both size fields hold 61, the count after the first field.
            ByteBuffer block = ByteBuffer.allocate(8 + 12 + json.length + 24).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(block.capacity() - 8).putLong(4 + json.length).putInt(0x71777777).put(json)
                    .putLong(block.capacity() - 8).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer in = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN);
            // ZipOutputStream is given no archive comment here, so the end record is the last 22
            // bytes, and offset 16 in it holds where the central directory starts.
            int eocd = apk.length - 22;
            int cd = in.getInt(eocd + 16);
            ByteBuffer out = ByteBuffer.allocate(apk.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
            // The block goes between the entries and the central directory. The end record moves
            // by the block's size, so the directory offset is rewritten at its new place and
            // raised by the same amount.
            out.put(apk, 0, cd).put(block.array()).put(apk, cd, apk.length - cd);
            out.putInt(eocd + block.capacity() + 16, cd + block.capacity());
            apk = out.array();
        }
        File file = folder.newFile();
        Files.write(file.toPath(), apk);
        context.getApplicationInfo().sourceDir = file.getPath();
    }

    @Test
    public void walleMapComesFirstThenMetaInfEntryThenNull() throws Exception {
        install("META-INF/zhaosy_gameid", "entry", "{\"zhaosy_gameid\":\"walle\"}");
        assertEquals("walle", ZhaosySplashActivity.META_INF(context, "zhaosy_gameid"));

        install("META-INF/zhaosy_gameid", "entry", "{\"other\":\"x\"}");
        assertEquals("entry", ZhaosySplashActivity.META_INF(context, "zhaosy_gameid"));

        install("META-INF/other", "x", null);
        assertNull(ZhaosySplashActivity.META_INF(context, "zhaosy_gameid"));
    }
}

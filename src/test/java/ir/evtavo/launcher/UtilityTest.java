/*
 * Robolectric tests of Decompress. Each test writes a file into the app's files directory, unzips
 * it into out, and logs every callback as a line until a done or error line appears. A line is
 * marked off main when its callback does not run on the main looper thread. A valid zip must
 * report one progress line per entry, directory entries included, then done, and must leave each
 * file with its contents. A file that is not a zip must give exactly one error with a non-empty
 * message and no progress.
 */
package ir.evtavo.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import ir.evtavo.launcher.Utility.Decompress;
import ir.evtavo.launcher.models.DecompressCallbackModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest extends SiteTest {

    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private final File out = new File(dir, "out");
    private final List<String> log = new ArrayList<>();

    private void unzip(File zip) throws Exception {
        Decompress d = new Decompress(RuntimeEnvironment.getApplication(), zip.getPath(), out.getPath());
        d.execute();
        // The listener is set only after execute; the expected log relies on callbacks being
        // posted to the main looper, which runs only when await idles it.
        d.callbackListener(new Decompress.Callback() {
            public void onProgress(DecompressCallbackModel m) {
                log.add(m.getCont() + "/" + m.getMaxSize() + on());
            }

            public void onComplete() {
                log.add("done" + on());
            }

            public void onError(String message) {
                // Only whether the message is non-empty is logged, so the test does not depend on
                // its wording.
                log.add("error " + !message.isEmpty() + on());
            }
        });
        await(() -> log.size() > 0 && log.get(log.size() - 1).matches("(done|error).*"));
    }

    private static String on() {
        // Under Robolectric the test itself runs on the main looper thread, so an empty suffix
        // means the callback was delivered there.
        return Looper.getMainLooper().isCurrentThread() ? "" : " off main";
    }

    @Test
    public void unzipsEntriesInOrder() throws Exception {
        File zip = new File(dir, "a.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // There are three entries including the directory x/, so progress counts run 1/3, 2/3,
            // 3/3.
            for (String name : new String[] {"x/", "x/y/one.txt", "z/two.txt"}) {
                z.putNextEntry(new ZipEntry(name));
                // Each file holds its own name as content, which the assertions below compare byte
                // for byte.
                z.write(name.endsWith("/") ? new byte[0] : name.getBytes());
            }
        }
        unzip(zip);
        assertEquals(List.of("1/3", "2/3", "3/3", "done"), log);
        assertTrue(new File(out, "x").isDirectory());
        assertArrayEquals("x/y/one.txt".getBytes(), Files.readAllBytes(new File(out, "x/y/one.txt").toPath()));
        assertArrayEquals("z/two.txt".getBytes(), Files.readAllBytes(new File(out, "z/two.txt").toPath()));
    }

    @Test
    public void badZipReportsError() throws Exception {
        File bad = new File(dir, "bad.zip");
        Files.write(bad.toPath(), "not a zip".getBytes());
        unzip(bad);
        assertEquals(List.of("error true"), log);
    }
}

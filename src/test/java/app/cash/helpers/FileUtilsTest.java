/*
 * Plain JUnit tests of FileUtils on a temporary folder. deleteRecursively returns 0 after removing
 * a file, an empty folder or a nested tree, and -1 for a missing path. writeResponseToFile copies
 * a response body byte for byte and returns false when the target folder doesn't exist.
 */
package app.cash.helpers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import okhttp3.ResponseBody;

import static org.junit.Assert.*;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deleteRecursively() throws Exception {
        File file = tmp.newFile("a.txt");
        assertEquals(0, FileUtils.deleteRecursively(file.getPath()));
        assertFalse(file.exists());
        File empty = tmp.newFolder("empty");
        assertEquals(0, FileUtils.deleteRecursively(empty.getPath()));
        assertFalse(empty.exists());
        File full = tmp.newFolder("full");
        new File(full, "inner/deeper").mkdirs();
        new File(full, "b.txt").createNewFile();
        new File(full, "inner/c.txt").createNewFile();
        new File(full, "inner/deeper/d.txt").createNewFile();
        assertEquals(0, FileUtils.deleteRecursively(full.getPath()));
        assertFalse(full.exists());
        assertEquals(-1, FileUtils.deleteRecursively(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void writeResponseToFile() throws Exception {
        byte[] bytes = new byte[10000];
        // The byte cast cycles through all 256 values, so the 10000 bytes repeat every byte value
        // many times.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        File out = new File(tmp.getRoot(), "shot.png");
        // The first argument is null here; the call still succeeds with just the body and the
        // path.
        assertTrue(FileUtils.writeResponseToFile(null, ResponseBody.create(bytes, null), out.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
        File nowhere = new File(tmp.getRoot(), "no/dir/shot.png");
        assertFalse(FileUtils.writeResponseToFile(null, ResponseBody.create(bytes, null), nowhere.getPath()));
    }
}

/*
 * Checks SAFFile and ZipHelper against ordinary app storage with no SAF tree root, using the same
 * stream classes the app uses. Every test gets a new data folder from Host.prepare, which is why
 * FileProvider's cached roots are cleared first. Archives are read back with java.util.zip, so the
 * checks do not rely on the code under test to read what it wrote.
 */
package com.ixnelor.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.content.FileProvider;

import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.file.SAFFileInputStream;
import com.ixnelor.android.units.file.SafFileOutputStream;
import com.ixnelor.android.units.file.ZipHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The file rules under export, picture saving and sharing: SAFFile without a SAF root, and ZipHelper. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
    private String dir;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        forgetFileProviderRoots();
        // The trailing slash lets tests append relative names such as a/b/note.txt directly.
        dir = Host.dataDir().getPath() + "/";
    }

    /** androidx FileProvider keeps the first test's storage roots in a static map; each test has new storage. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reaches the private static field by name through reflection; the method is
        // package-private and static so FilesAndImagesTest's setup calls it as well.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void safFileWithoutRootDocumentBehavesAsPlainFile() throws Exception {
        SAFFile folder = new SAFFile(dir + "a/b");
        assertFalse(folder.isExtenalFile());
        // A folder that does not exist yet lists as null, not as an empty array, as with
        // java.io.File.
        assertNull(folder.listFiles());
        assertTrue(folder.mkdirs());
        assertTrue(folder.isDirectory());

        SAFFile file = new SAFFile(dir + "a/b/note.txt");
        assertTrue(file.createNewFile());
        assertFalse(file.createNewFile());
        // The shorter second write must truncate rather than overlay: "second" leaves a length of
        // 6, not the first text's 19 bytes.
        write(file, "a longer first text");
        write(file, "second");
        assertEquals("second", read(file));
        assertEquals(6, file.length());
        File[] children = folder.listFiles();
        assertEquals(1, children.length);
        // listFiles hands back SAFFile instances, and the child reads the same text through the
        // same stream class.
        assertTrue(children[0] instanceof SAFFile);
        assertEquals("second", read(children[0]));
        assertArrayEquals(new String[] { "note.txt" }, folder.list());

        // A file under app storage gets a content URI, while a path outside it falls back to a
        // file URI.
        assertEquals("content", file.getUri().getScheme());
        assertEquals("file", new SAFFile("/outside/any/shared/folder.jpg").getUri().getScheme());

        assertTrue(file.delete());
        assertFalse(file.exists());
        // A second delete reports false, and reading the deleted file must raise
        // FileNotFoundException, which the catch accepts.
        assertFalse(file.delete());
        try {
            read(file);
            fail("a deleted file was read");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void zipHelperPacksFilesAndFoldersSkipsUnreadableAndFailsOnUnwritableTarget() throws Exception {
        File a = make("a.txt", "alpha");
        File b = make("b.txt", "beta");
        make("d/c.txt", "gamma");
        File d = new SAFFile(dir + "d");
        File missing = new SAFFile(dir + "missing.txt");

        File zip = new SAFFile(dir + "all.zip");
        // The missing file sits between real ones to show it is skipped without stopping the rest;
        // d is packed as a d/ entry followed by its contents.
        ZipHelper.zipFiles(new File[] { a, missing, b, d }, zip, false, false);
        Map<String, String> entries = unzip(zip);
        // The map keeps entry order, so this compares both the names and their order.
        assertEquals("[a.txt, b.txt, d/, d/c.txt]", entries.keySet().toString());
        assertEquals("alpha", entries.get("a.txt"));
        assertEquals("beta", entries.get("b.txt"));
        assertEquals("gamma", entries.get("d/c.txt"));
        assertTrue(a.exists() && b.exists() && d.exists());

        // delDir drops each name's last character; delFile removes what was packed.
        ZipHelper.zipFiles(new File[] { a, d }, zip, true, true);
        // The target is rewritten, not appended to, so only this call's entries remain; a and d
        // are gone afterwards.
        entries = unzip(zip);
        assertEquals("[a.tx, d/, d/c.tx]", entries.keySet().toString());
        assertEquals("gamma", entries.get("d/c.tx"));
        assertFalse(a.exists());
        assertFalse(d.exists());

        try {
            // A target whose parent folders are missing makes zipFiles throw IOException instead
            // of creating them.
            ZipHelper.zipFiles(new File[] { b }, new SAFFile(dir + "no/such/folder/out.zip"), false, false);
            fail("zipped into a folder that does not exist");
        } catch (IOException expected) {
        }
    }

    private File make(String name, String text) throws IOException {
        SAFFile file = new SAFFile(dir + name);
        // Creates parents so make can place files in subfolders such as d/c.txt.
        file.getParentFile().mkdirs();
        write(file, text);
        return file;
    }

    private static void write(File file, String text) throws IOException {
        try (OutputStream out = new SafFileOutputStream(file)) {
            out.write(text.getBytes(UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new SAFFileInputStream(file)) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /**
     * Collects name to text in entry order; a directory entry maps to an empty string.
     */
    private static Map<String, String> unzip(File zip) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.put(e.getName(), new String(in.readAllBytes(), UTF_8));
            }
        }
        return entries;
    }
}

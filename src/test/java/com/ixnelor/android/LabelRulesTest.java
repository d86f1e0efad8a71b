/*
 * Checks LabelCache's numbering lists from the outside: the six built-in lists and the entries
 * they expand to, and a user list that is saved, overwritten, read back from a foreign file,
 * deleted and looked up when missing. Each test starts from emptied LabelCache statics and a
 * prepared, agreed app, so lists saved by one test do not show in another. A list's text is one
 * line whose entries are split on both the ASCII and the full-width semicolon. Any name with no
 * file behind it reads as the default numbers list.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnelor.android.biaoqian.LabelCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** LabelCache's numbering lists: the built-in ones, list files written and read, a missing one. */
@RunWith(RobolectricTestRunner.class)
public class LabelRulesTest {
    /**
     * The name of the default list, whose entries run from "1." to "99."; missing and deleted
     * lists fall back to its text.
     */
    private static final String NUMBERS = "00000000-000000.000";

    @Before
    public void setUp() throws Exception {
        // Cache statics are emptied before prepare so the folders and built-in lists are set up
        // again for this test.
        LabelsTest.freshLabelCache();
        Host.prepare().checkAgreement(true);
    }

    @Test
    public void builtInListsGiveTheTextOfEachIndex() {
        List<String> names = Arrays.asList(LabelCache.listTexts());
        // Built-in names share one prefix and differ only in the last digit, 0 to 5.
        for (int i = 0; i <= 5; i++) {
            assertTrue(names.contains("00000000-000000.00" + i));
        }
        String[] numbers = LabelCache.getLabelLines(NUMBERS);
        assertEquals(99, numbers.length);
        assertEquals("1.", numbers[0]);
        assertEquals("99.", numbers[98]);
        // getText joins the entries with ASCII semicolons, in order.
        assertTrue(LabelCache.getText(NUMBERS).startsWith("1.;2.;3."));
        assertEquals("z.", LabelCache.getLabelLines("00000000-000000.001")[25]);
        assertEquals("A.", LabelCache.getLabelLines("00000000-000000.002")[0]);

        String[] chinese = LabelCache.getLabelLines("00000000-000000.003");
        // This list has one entry fewer than the plain numbers, so its last index is 97.
        assertEquals(98, chinese.length);
        String[] expected = {"一、", "九、", "十、", "十一、", "十五、", "二十、", "二十三、", "三十、", "九十八、"};
        // Each index is the position of the expected entry at the same place in the array above,
        // from the first entry at 0 to the last at 97.
        int[] index = {0, 8, 9, 10, 14, 19, 22, 29, 97};
        for (int i = 0; i < index.length; i++) {
            assertEquals(expected[i], chinese[index[i]]);
        }
        assertEquals("第一章 ", LabelCache.getLabelLines("00000000-000000.004")[0]);
        assertEquals("第十二节 ", LabelCache.getLabelLines("00000000-000000.005")[11]);
    }

    @Test
    public void listFileWrittenReadAndMissing() throws Exception {
        Set<String> before = new HashSet<>(Arrays.asList(LabelCache.listTexts()));
        // A null name makes saveText create a new list; the set difference below is how the test
        // learns the name it got.
        LabelCache.saveText(null, "甲；乙;丙");
        Set<String> added = new HashSet<>(Arrays.asList(LabelCache.listTexts()));
        added.removeAll(before);
        assertEquals(1, added.size());
        String name = added.iterator().next();
        File file = new File(LabelCache.getTextDir() + name);
        // The file keeps the text exactly as given, full-width separator included.
        assertEquals("甲；乙;丙", read(file));
        // Both separator kinds split entries, so three entries come back with no separators left
        // in them.
        assertArrayEquals(new String[] {"甲", "乙", "丙"}, LabelCache.getLabelLines(name));

        // Saving under an existing name overwrites that file in place.
        LabelCache.saveText(name, "X;Y");
        assertEquals("X;Y", read(file));
        assertArrayEquals(new String[] {"X", "Y"}, LabelCache.getLabelLines(name));
        // saveTextIfAbsent leaves an existing file untouched, so the content stays the earlier
        // text.
        LabelCache.saveTextIfAbsent(name, "Z");
        assertEquals("X;Y", read(file));

        // A list file that came from elsewhere: only its first line is the list.
        Files.write(new File(LabelCache.getTextDir() + "own").toPath(), "A；B\nC".getBytes(StandardCharsets.UTF_8));
        // What follows the newline is dropped from the text as well as from the entries.
        assertEquals("A；B", LabelCache.getText("own"));
        assertArrayEquals(new String[] {"A", "B"}, LabelCache.getLabelLines("own"));

        // A missing or unnamed list, and a deleted one, read as the default numbers.
        String numbers = LabelCache.getText(NUMBERS);
        assertEquals(numbers, LabelCache.getText("missing"));
        // An empty name reads the same as a name with no file.
        assertEquals(numbers, LabelCache.getText(""));
        assertEquals("1.", LabelCache.getLabelLines("missing")[0]);
        LabelCache.deleteText(name);
        assertFalse(file.exists());
        // After deleteText the name falls back to the default list, like one never saved.
        assertEquals(numbers, LabelCache.getText(name));
        assertEquals("1.", LabelCache.getLabelLines(name)[0]);
    }

    private static String read(File f) throws Exception {
        // Read as UTF-8, the same encoding the foreign file was written in.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}

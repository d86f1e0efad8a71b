/*
 * Checks that an OptionTree loaded from inline XML steps back through each earlier state when its
 * recorded changes are undone and forward through each later state when they are redone. Each
 * state is taken by xml(), which saves the tree and reads the file back as text, so two states
 * match only if their saved XML is identical. Each change is made on the live nodes first and then
 * recorded with pushChangeOf and an action code. The move is never pushed by the test, so the
 * fourth undo succeeds only if moveUp records itself.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixnelor.android.option.BaseOption;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.option.TypedOptionValue;
import com.ixnelor.android.units.file.SAFFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Rules: OptionTree's undo() and redo() of actions 1 add, 2 delete, 3 edit, 4 move. */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoRulesTest {
    /**
     * Holds the last (hasPrev, hasNext) pair the tree's listener reported; it is replaced by a new
     * array on every call, so assertArrayEquals sees only the latest notification.
     */
    private boolean[] history = new boolean[2];

    /**
     * Every call overwrites the same file, so each returned string must be kept before the next
     * save.
     */
    private static String xml(OptionGroup tree) throws Exception {
        File out = new SAFFile(Host.dataDir() + "/rules.xop");
        out.getParentFile().mkdirs();
        tree.saveXml(out);
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void eachActionUndoneAndRedoneRestoresTheTree() throws Exception {
        // Runs before the tree is loaded and before xml() reads Host.dataDir.
        Host.prepare();
        OptionGroup tree = OptionTree.loadFromStream(new ByteArrayInputStream(("<group extension=\".xop\" name=\"根\">"
                + "<group name=\"甲\"><option name=\"一\"><value type=\"xstring\">1</value></option>"
                + "<option name=\"二\"><value type=\"xstring\">2</value></option>"
                + "<option name=\"三\"><value type=\"xstring\">3</value></option></group>"
                + "<group name=\"乙\"/></group>").getBytes(StandardCharsets.UTF_8)));
        // The listener is set after loading, so only the recorded changes below move the flags.
        tree.setListener((hasPrev, hasNext) -> history = new boolean[] {hasPrev, hasNext});
        OptionGroup first = (OptionGroup) tree.childArray()[0];
        OptionGroup second = (OptionGroup) tree.childArray()[1];
        // edge: nothing to undo or redo leaves the tree as it is
        String[] states = new String[5];
        // With an empty history, undo and redo return null and leave the saved text unchanged.
        states[0] = xml(tree);
        assertNull(tree.undo());
        assertNull(tree.redo());
        assertEquals(states[0], xml(tree));

        // 1 add: a group with a child, as paste adds it
        OptionItem added = second.addNode("丙", "", first);
        tree.pushChangeOf(added, 1);
        states[1] = xml(tree);
        // 2 delete: a middle child
        OptionItem middle = first.childArray()[1];
        // The deleted node itself is pushed, after it has left its parent.
        middle.delete();
        tree.pushChangeOf(middle, 2);
        states[2] = xml(tree);
        // 3 edit, recorded with a snapshot of the old state under the same id
        BaseOption old = new OptionTree(tree, first.name(), first.getDetail());
        old.copyFrom(first);
        old.setId(first.getId());
        first.setSummary("甲甲");
        first.setNameColor(0xff123456);
        first.configure(20, true, false, false, false);
        // The snapshot taken before the edits is pushed, not first, so undo has the old values to
        // restore.
        tree.pushChangeOf(old, 3);
        states[3] = xml(tree);
        // 4 move
        first.moveUp(first.childArray()[1]);
        states[4] = xml(tree);
        // Four changes and no undo: one can be undone, none redone.
        assertArrayEquals(new boolean[] {true, false}, history);

        // For example, i = 4 undoes the move, so the text must equal states[3], taken just before
        // it.
        for (int i = 4; i > 0; i--) {
            assertNotNull(tree.undo());
            assertEquals("undo of step " + i, states[i - 1], xml(tree));
        }
        // All four are undone, so only redo remains.
        assertArrayEquals(new boolean[] {false, true}, history);
        assertNull(tree.undo());
        assertEquals(states[0], xml(tree));
        for (int i = 1; i <= 4; i++) {
            assertNotNull(tree.redo());
            assertEquals("redo of step " + i, states[i], xml(tree));
        }
        assertNull(tree.redo());
        assertEquals(states[4], xml(tree));

        // a new change after an undo drops what could be redone
        tree.undo();
        tree.pushChangeOf(second.addItem("四", "", new TypedOptionValue("4")), 1);
        assertArrayEquals(new boolean[] {true, false}, history);
        assertNull(tree.redo());
    }

    /** An item inserted before the end keeps its place through undo and redo. */
    @Test
    public void insertBeforeTheEndKeepsItsPlace() throws Exception {
        Host.prepare();
        // The cast holds only because the loaded root is an OptionTree; insertItem is called on
        // it.
        OptionTree tree = (OptionTree) OptionTree.loadFromStream(new ByteArrayInputStream(("<group extension=\".xop\" name=\"根\">"
                + "<option name=\"一\"><value type=\"xstring\">1</value></option>"
                + "<option name=\"二\"><value type=\"xstring\">2</value></option></group>").getBytes(StandardCharsets.UTF_8)));
        tree.setListener((hasPrev, hasNext) -> history = new boolean[] {hasPrev, hasNext});
        String before = xml(tree);
        // Inserting at index 0 puts the item ahead of both options; if undo and redo put it back
        // at the end instead, the saved text would differ.
        tree.pushChangeOf(tree.insertItem(0, "零", "", new TypedOptionValue("0")), 1);
        String after = xml(tree);
        assertNotNull(tree.undo());
        assertEquals(before, xml(tree));
        assertNotNull(tree.redo());
        assertEquals(after, xml(tree));
    }
}

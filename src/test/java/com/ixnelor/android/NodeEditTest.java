/*
 * Drives the tree view's node popup on a small tree and checks each action by reloading the saved
 * file. The actions are editing, adding, deleting, copying, cutting, pasting, moving and following
 * a link, plus the undo and redo buttons under the list. setUp writes the tree to a fresh file,
 * hands it to TreeActivity through CustomApplication.pendingExport and starts the screen. tap and
 * popup find a visible row by the start of its subtitle and open its popup. Every check goes
 * through saved, so a change counts only once it has reached the file.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.activity.ItemFileEntry;
import com.ixnelor.android.activity.TreeActivity;
import com.ixnelor.android.activity.WebActivity;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.option.ValueOption;
import com.ixnelor.android.units.file.SAFFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The node popup of the tree view, and undo / redo under the tree. */
@RunWith(RobolectricTestRunner.class)
public class NodeEditTest {
    /**
     * Root with two groups: the first holds two string values, of which the second has a link, and
     * the second group is empty. The colour is an int, so concatenation writes it as signed
     * decimal, -15198441.
     */
    private static final String TREE = "<group version=\"1.0.1\" extension=\".xop\" name=\"根\" comment=\"\">"
            + "<group name=\"甲\" comment=\"\" link=\"\" frame=\"0\" line=\"1\" ncolor=\"" + 0xff181717 + "\">"
            + "<option name=\"一\" comment=\"\" link=\"\" frame=\"0\" line=\"1\"><value type=\"xstring\">1</value></option>"
            + "<option name=\"二\" comment=\"\" link=\"http://example.com/two\"><value type=\"xstring\">2</value></option>"
            + "</group><group name=\"乙\" comment=\"\" link=\"\"/></group>";

    private File file;
    private TreeActivity screen;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Created as an SAFFile in the data folder that prepare just reset.
        file = new SAFFile(Host.dataDir() + "/edit.xop");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), TREE.getBytes(StandardCharsets.UTF_8));
        // The tree is parsed from the written file, and the entry pairs it with that file, which
        // is where the checks below read the edits back.
        CustomApplication.pendingExport = new ItemFileEntry(OptionTree.loadFromFile(file), file);
        // The intent carries no extras; the screen takes its tree from pendingExport, so that
        // assignment must come first.
        screen = Robolectric.buildActivity(TreeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TreeActivity.class)).setup().get();
        // Lets the screen lay out its rows before the first tap.
        Host.idle(100);
    }

    /** Taps the row whose main text starts with the name, then the popup's item. */
    private void tap(String row, int item) {
        popup(row).findViewById(item).performClick();
        // Idling gives the action time to save before the next step or check.
        Host.idle(100);
    }

    /** Taps the row whose main text starts with the name; the popup it opens. */
    private View popup(String row) {
        ListView list = screen.findViewById(R.id.list_options);
        View found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Rows are matched by the start of their subtitle, so a longer name still matches; the
            // last visible match wins.
            if (((TextView) v.findViewById(R.id.subtitle)).getText().toString().startsWith(row)) {
                found = v;
            }
        }
        // The row name is the failure message when no visible row matches.
        assertNotNull(row, found);
        found.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup must be showing, so a tap that opened nothing fails here.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static OptionItem child(OptionItem group, int index) {
        // Fails with a cast error if the item is not a group.
        return ((OptionGroup) group).childArray()[index];
    }

    private OptionGroup saved() throws Exception {
        // Reloads from disk each time, so checks see what was written, not the screen's copy.
        return OptionTree.loadFromFile(file);
    }

    @Test
    public void editGroupAndValue() throws Exception {
        tap("甲", R.id.edit_view);
        Dialog dialog = Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.setting_main_text)).setText("甲组");
        Host.click(dialog, R.id.dialog_ok);
        tap("一", R.id.edit_view);
        dialog = Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.input_field)).setText("11");
        Host.click(dialog, R.id.dialog_ok);

        OptionItem group = child(saved(), 0);
        // The group keeps its place, and its first child carries the edited value.
        assertEquals("甲组", group.name());
        assertEquals("11", ((ValueOption) child(group, 0)).value().asString());
    }

    @Test
    public void addGroupAndValue() throws Exception {
        // On a group, add_option_view adds a child group and add_item_view a child value, each
        // after the existing children.
        tap("乙", R.id.add_option_view);
        Dialog dialog = Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.setting_main_text)).setText("丙");
        Host.click(dialog, R.id.dialog_ok);
        tap("乙", R.id.add_item_view);
        dialog = Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.setting_main_text)).setText("四");
        ((EditText) dialog.findViewById(R.id.input_field)).setText("4");
        Host.click(dialog, R.id.dialog_ok);

        OptionItem group = child(saved(), 1);
        assertEquals(2, ((OptionGroup) group).childArray().length);
        // The group added first stays first; the value follows it.
        assertTrue(child(group, 0) instanceof OptionGroup);
        assertEquals("丙", child(group, 0).name());
        assertEquals("四", child(group, 1).name());
        assertEquals("4", ((ValueOption) child(group, 1)).value().asString());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        tap("二", R.id.delete_view);
        // The delete item asks first, naming the node in the prompt.
        Dialog ask = Host.latestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.prompts_message)).getText().toString().contains("二"));
        // Before the answer the file still holds both values.
        assertEquals(2, ((OptionGroup) child(saved(), 0)).childArray().length);
        // The right button confirms; only the other value remains.
        Host.click(ask, R.id.button_right);

        OptionItem[] left = ((OptionGroup) child(saved(), 0)).childArray();
        assertEquals(1, left.length);
        assertEquals("一", left[0].name());
    }

    @Test
    public void copyCutPaste() throws Exception {
        tap("一", R.id.copy_view);
        // Pasting onto a group adds the copied node as its child; the copy leaves the original in
        // place.
        tap("乙", R.id.paste_view);
        tap("二", R.id.cut_view);
        // A cut node moves on paste, landing after the copy already pasted there.
        tap("乙", R.id.paste_view);
        tap("甲", R.id.cut_view);
        // After a group is cut, its own popup has paste disabled, so a group cannot be pasted into
        // itself.
        assertFalse(popup("甲").findViewById(R.id.paste_view).isEnabled());

        OptionGroup tree = saved();
        OptionItem[] first = ((OptionGroup) child(tree, 0)).childArray();
        OptionItem[] second = ((OptionGroup) child(tree, 1)).childArray();
        // The cut group is still in the file, since cutting alone moves nothing; it has lost only
        // the value pasted elsewhere.
        assertEquals(1, first.length);
        assertEquals("一", first[0].name());
        assertEquals(2, second.length);
        assertEquals("一", second[0].name());
        assertEquals("二", second[1].name());
        // The moved value keeps its value.
        assertEquals("2", ((ValueOption) second[1]).value().asString());
    }

    @Test
    public void moveUpAndDown() throws Exception {
        // Moving the second value up makes it the first child.
        tap("二", R.id.up_view);
        assertEquals("二", child(child(saved(), 0), 0).name());
        // Moving the first group down swaps it with the second.
        tap("甲", R.id.down_view);
        OptionGroup tree = saved();
        assertEquals("乙", child(tree, 0).name());
        assertEquals("甲", child(tree, 1).name());
        // The earlier move is kept: the second value went up first, so the first value now sits at
        // index 1.
        assertEquals("一", child(child(tree, 1), 1).name());
    }

    @Test
    public void linkOpensWebPage() {
        // The web item starts WebActivity, which is not followed here; the intent carries the
        // node's link as the url extra.
        tap("二", R.id.web_view);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/two", next.getStringExtra("url"));
    }

    @Test
    public void undoAndRedo() throws Exception {
        View prev = screen.findViewById(R.id.btn_prev);
        View next = screen.findViewById(R.id.btn_next);
        // No edit yet, so there is nothing to undo.
        assertFalse(prev.isEnabled());
        tap("一", R.id.edit_view);
        Dialog dialog = Host.latestDialog();
        ((EditText) dialog.findViewById(R.id.input_field)).setText("11");
        Host.click(dialog, R.id.dialog_ok);
        // One edit makes one undo step.
        assertTrue(prev.isEnabled());

        prev.performClick();
        Host.idle(100);
        // Undo writes the earlier value back to the file and leaves no further undo step, only a
        // redo.
        assertEquals("1", ((ValueOption) child(child(saved(), 0), 0)).value().asString());
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        Host.idle(100);
        // Redo writes the edited value again and restores the step to undo.
        assertEquals("11", ((ValueOption) child(child(saved(), 0), 0)).value().asString());
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());
    }

    /** Rule: confirming an edit with nothing changed records no undo step (also when the node's own colour is picked again). */
    @Test
    public void unchangedEditRecordsNoStep() {
        View prev = screen.findViewById(R.id.btn_prev);
        tap("一", R.id.edit_view);
        // Confirming without a change closes the dialog without an undo step.
        Host.click(Host.latestDialog(), R.id.dialog_ok);
        assertFalse(prev.isEnabled());

        tap("甲", R.id.edit_view);
        Dialog dialog = Host.latestDialog();
        // Opens a colour dialog over the edit dialog; it becomes the latest one.
        dialog.findViewById(R.id.setting_main_text_color).performClick();
        // This button matches the ncolor attribute written in TREE for this group, so choosing it
        // changes nothing.
        Host.click(Host.latestDialog(), R.id.color_181717);
        // Picking a colour closes only the colour dialog; the edit dialog stays open for its OK.
        assertTrue(dialog.isShowing());
        Host.click(dialog, R.id.dialog_ok);
        assertFalse(prev.isEnabled());
    }
}

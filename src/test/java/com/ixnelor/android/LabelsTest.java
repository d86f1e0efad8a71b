/*
 * Drives the labels screen and the tree view through their widgets, then checks the files
 * LabelCache and the tree keep on disk. Each test runs on emptied LabelCache statics and a
 * prepared, agreed app. Screens are reached as a user would reach them, through MainActivity's
 * list or its popup, with Host.follow starting each activity the previous one asked for. Pickers
 * return their choice through receiveResult, which hands the picker's result back to the activity
 * that started it. The helpers at the end write test files, find adapter rows by item, answer
 * input dialogs and send touches.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelor.android.activity.MainActivity;
import com.ixnelor.android.activity.TreeActivity;
import com.ixnelor.android.biaoqian.BiaoqianActivity;
import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.image.ImageListActivity;
import com.ixnelor.android.tree.ItemViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The labels screen, the icon / numbering pickers, the pressed state and the fresh-install icons. */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest {
    /**
     * A tree whose root names the icon icon-used and the numbering code-used, and whose one value
     * node names icon-value; the delete and picker tests rely on these attributes.
     */
    private static final String TREE = "<group extension=\".xop\" name=\"T\" tbfile=\"icon-used\" bhfiel=\"code-used\">"
            + "<group name=\"G\"><option name=\"o\" tbfile=\"icon-value\"><value type=\"xbool\">true</value></option></group></group>";

    @Before
    public void setUp() throws Exception {
        // The cache is emptied before prepare, so the agreement step sets up folders and built-in
        // lists from scratch.
        freshLabelCache();
        Host.prepare().checkAgreement(true);
    }

    /**
     * LabelCache keeps its state in statics for the process; each test is a fresh app process.
     * Then the user has agreed, as on the consent dialog: storage is set up and the samples copied.
     */
    static void freshLabelCache() throws Exception {
        // Every declared field is read with a null target, so this relies on all of LabelCache's
        // fields being static.
        for (Field f : LabelCache.class.getDeclaredFields()) {
            f.setAccessible(true);
            Object v = f.get(null);
            if (v instanceof Bitmap) {
                // Bitmaps are nulled, while collections and maps are emptied in place so that
                // final fields still reset; fields of other types are left as they are.
                f.set(null, null);
            } else if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            } else if (v instanceof java.util.Map) {
                ((java.util.Map<?, ?>) v).clear();
            }
        }
    }

    @Test
    public void iconAddedAndReplacedFromPicker() throws Exception {
        // An icon of the user's own, 7 by 5, which the second pick must replace.
        File own = new File(LabelCache.getImageDir() + "20240101-000000.001");
        png(own, 7, 5);
        BiaoqianActivity labels = openLabels();
        ListView icons = labels.findViewById(R.id.labelList);
        // Count before any pick, which the checks below compare against.
        int before = icons.getAdapter().getCount();

        // The host hands every picked image over as a blank 100 x 100 bitmap.
        pickThroughImageList(labels, labels.findViewById(R.id.addLabel));
        // A new icon is appended as the last row, at the old count.
        assertEquals(before + 1, icons.getAdapter().getCount());
        String added = (String) icons.getAdapter().getItem(before);
        // Width 100 shows the file holds the picked image, not some other icon.
        assertEquals(100, decode(new File(LabelCache.getImageDir() + added)).getWidth());

        // Picking from an existing row's button writes over that row's file instead of adding a
        // row.
        pickThroughImageList(labels, row(icons, own.getName()).findViewById(R.id.pickButton));
        assertEquals(before + 1, icons.getAdapter().getCount());
        // The own file now decodes at the picked width, and the row count is unchanged.
        assertEquals(100, decode(own).getWidth());
    }

    @Test
    public void numberingListAddedAndEdited() throws Exception {
        BiaoqianActivity labels = openLabels();
        ListView codes = labels.findViewById(R.id.codeList);
        int before = codes.getAdapter().getCount();

        // Adding a numbering list opens an input dialog; the entered text becomes the new list's
        // file.
        labels.findViewById(R.id.addCode).performClick();
        answerInput("甲、;乙、");
        assertEquals(before + 1, codes.getAdapter().getCount());
        // Like an icon, the new list becomes the last row.
        String name = (String) codes.getAdapter().getItem(before);
        File file = new File(LabelCache.getTextDir() + name);
        assertEquals("甲、;乙、", read(file));
        // A fresh row view shows the list's text in its filename field.
        View row = codes.getAdapter().getView(before, null, codes);
        assertEquals("甲、;乙、", ((TextView) row.findViewById(R.id.filename)).getText().toString());

        // On a numbering row this button edits the list through the same input dialog.
        row.findViewById(R.id.pickImage).performClick();
        answerInput("丙;丁");
        assertEquals("丙;丁", read(file));
        // The same row view is updated, so the row shows the new text without a fresh getView.
        assertEquals("丙;丁", ((TextView) row.findViewById(R.id.filename)).getText().toString());
    }

    @Test
    public void iconAndNumberingDeletedOnlyWhenNoTreeUsesThem() throws Exception {
        // Writing a tree into the data folder is what makes icon-used, code-used and icon-value
        // count as in use.
        write(new File(Host.dataDir(), "20240101-000001.xop"), TREE);
        // Index order matters below: 0 icon-used, 1 icon-free, 2 code-used, 3 code-free, 4
        // icon-value.
        File[] files = {new File(LabelCache.getImageDir() + "icon-used"), new File(LabelCache.getImageDir() + "icon-free"),
                new File(LabelCache.getTextDir() + "code-used"), new File(LabelCache.getTextDir() + "code-free"),
                new File(LabelCache.getImageDir() + "icon-value")};
        for (File f : files) {
            // Content is irrelevant to deletion, so icons and lists get the same text.
            write(f, "1;2");
        }
        BiaoqianActivity labels = openLabels();

        for (int list : new int[] {R.id.labelList, R.id.codeList}) {
            boolean isIcon = list == R.id.labelList;
            // The two lists use different ids for their delete buttons.
            int delete = isIcon ? R.id.deleteButton : R.id.deleteImage;
            ListView rows = labels.findViewById(list);
            int count = rows.getAdapter().getCount();

            // The root group uses icon-used; icon-value is used by a value node only.
            for (int used : isIcon ? new int[] {0, 4} : new int[] {2}) {
                row(rows, files[used].getName()).findViewById(delete).performClick();
                Dialog refused = Host.latestDialog();
                // The refusal text differs between the icon list and the numbering list.
                assertEquals(labels.getString(isIcon ? R.string.referenceexist : R.string.cant_delete_since_used_tips),
                        text(refused, R.id.prompts_message));
                // Closing the refusal leaves the file on disk.
                Host.click(refused, R.id.button_right);
                assertTrue(files[used].exists());
            }

            row(rows, isIcon ? "icon-free" : "code-free").findViewById(delete).performClick();
            Dialog confirm = Host.latestDialog();
            assertEquals(labels.getString(isIcon ? R.string.deleteconfirm : R.string.confirm_to_delete_tips),
                    text(confirm, R.id.prompts_message));
            // The confirmation alone deletes nothing; only its right button does.
            assertTrue(files[isIcon ? 1 : 3].exists());
            Host.click(confirm, R.id.button_right);
            assertFalse(files[isIcon ? 1 : 3].exists());
            // The deleted row also leaves the adapter, one fewer than before.
            assertEquals(count - 1, rows.getAdapter().getCount());
        }
    }

    @Test
    public void nodeGetsIconAndNumberingPickedInEditDialog() throws Exception {
        File tree = new File(Host.dataDir(), "20240101-000001.xop");
        write(tree, TREE);
        // Both names are chosen later in the edit dialog's pickers; the list file holds the text
        // the dialog then shows.
        write(new File(LabelCache.getTextDir() + "20240101-000000.002"), "甲、;乙、");
        png(new File(LabelCache.getImageDir() + "20240101-000000.001"), 4, 4);

        // Opens the tree just written, relying on it being the first entry in the main list.
        TreeActivity treeView = openFirstTree();

        ListView nodes = treeView.findViewById(R.id.list_options);
        View groupRow = null;
        for (int i = 0; i < nodes.getChildCount(); i++) {
            // Rows carry an ItemViewHolder tag whose item gives the node name; the inner group G
            // is found among the visible rows.
            if ("G".equals(((ItemViewHolder) nodes.getChildAt(i).getTag()).item.name())) {
                groupRow = nodes.getChildAt(i);
            }
        }
        // Tapping the row opens the node popup; the edit item in it opens the edit dialog.
        groupRow.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.edit_view).performClick();
        Dialog edit = Host.latestDialog();

        // Each picker button starts a picker activity; choose ticks the file and returns the
        // result to the tree screen.
        edit.findViewById(R.id.tuding_tubiao_picker).performClick();
        choose(treeView, "20240101-000000.001");
        edit.findViewById(R.id.tuding_label_picker).performClick();
        choose(treeView, "20240101-000000.002");
        // The dialog shows the chosen list's text, not its file name.
        assertEquals("甲、;乙、", text(edit, R.id.tuding_label_text));
        // Confirming saves the tree file, which is parsed again below.
        Host.click(edit, R.id.dialog_ok);

        NodeList groups = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tree)
                .getElementsByTagName("group");
        // Document order puts the root at item 0, so item 1 is G.
        Element g = (Element) groups.item(1);
        assertEquals("G", g.getAttribute("name"));
        assertEquals("20240101-000000.001", g.getAttribute("tbfile"));
        assertEquals("20240101-000000.002", g.getAttribute("bhfiel"));
    }

    @Test
    public void buttonShowsPressedStateAndStillClicks() throws Exception {
        BiaoqianActivity labels = Robolectric.buildActivity(BiaoqianActivity.class).setup().get();
        View back = labels.findViewById(R.id.backButton);
        // The alpha at rest, against which the pressed state is compared.
        float normal = back.getAlpha();

        touch(back, MotionEvent.ACTION_DOWN);
        // Pressing alone changes the alpha; cancelling restores it exactly.
        assertTrue(back.getAlpha() != normal);
        touch(back, MotionEvent.ACTION_CANCEL);
        assertEquals(normal, back.getAlpha(), 0f);

        touch(back, MotionEvent.ACTION_DOWN);
        touch(back, MotionEvent.ACTION_UP);
        // Idling runs any work the press and release posted; the click that follows finishes the
        // activity, and the alpha is back at rest.
        Host.idle(0);
        assertEquals(normal, back.getAlpha(), 0f);
        assertTrue(labels.isFinishing());
    }

    @Test
    public void treeViewDrawsIconsOnFreshInstall() throws Exception {
        // Nothing is written in this test, so the tree and its icons come only from what the
        // agreement step set up.
        TreeActivity treeView = openFirstTree();

        ListView nodes = treeView.findViewById(R.id.list_options);
        assertTrue(nodes.getChildCount() > 1);
        for (int i = 0; i < nodes.getChildCount(); i++) {
            ItemViewHolder row = (ItemViewHolder) nodes.getChildAt(i).getTag();
            // Every visible row's icon must be a bitmap drawable of positive width; another
            // drawable type fails with a cast error.
            Bitmap icon = ((BitmapDrawable) row.icon.getDrawable()).getBitmap();
            assertTrue(icon.getWidth() > 0);
        }
        // The image folder exists afterwards as a real directory.
        assertTrue(new File(LabelCache.getImageDir()).isDirectory());
    }

    /** Opens the main list's first tree the way a tap on its row does. */
    private static TreeActivity openFirstTree() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView trees = main.findViewById(R.id.listview);
        // The row view passed is a fresh one from the adapter; position 0 and id 0 select the
        // first tree.
        trees.performItemClick(trees.getAdapter().getView(0, null, trees), 0, 0);
        TreeActivity treeView = Host.follow(main);
        // Idling lets the tree load and the list lay out its rows before the caller reads them.
        Host.idle(100);
        return treeView;
    }

    /** The labels screen as the main list's "more" popup opens it. */
    private static BiaoqianActivity openLabels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This button opens the main screen's popup, whose biaoqian_view item starts the labels
        // screen.
        main.findViewById(R.id.img_choose_option).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.biaoqian_view).performClick();
        return Host.follow(main);
    }

    /** Taps the button, answers the app's own image list with one picture, and hands its result back. */
    private static void pickThroughImageList(Activity from, View button) throws Exception {
        // Registered under the media authority so the app's media queries reach Host.Pictures and
        // see its one picture.
        Robolectric.setupContentProvider(Host.Pictures.class, "media");
        button.performClick();
        ImageListActivity list = Host.follow(from);
        // The image list fills in the background, so the wait lets its rows appear before row 0 is
        // tapped.
        Host.idle(300);
        ListView rows = list.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        list.findViewById(R.id.btnOK).performClick();
        // The picker's own intent identifies the request, so the result reaches the request the
        // caller made when it started the picker.
        shadowOf(from).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** In the picker the app opened, ticks the row of the given file and submits it back to the caller. */
    private static void choose(Activity from, String fileName) throws Exception {
        Activity picker = Host.follow(from);
        ListView rows = picker.findViewById(R.id.iconList);
        // Every row whose item equals the name is ticked; with unique file names that is one row.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (fileName.equals(rows.getAdapter().getItem(i))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
            }
        }
        picker.findViewById(R.id.SubmitIcon).performClick();
        // As in pickThroughImageList, the picker's result is handed back through its starting
        // intent.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static View row(ListView list, String fileName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (fileName.equals(list.getAdapter().getItem(i))) {
                // The view returned is a fresh one from the adapter, not one on screen; its
                // buttons still carry the listeners the adapter set.
                return list.getAdapter().getView(i, null, list);
            }
        }
        // A missing row fails the test with its name.
        throw new AssertionError("no row " + fileName);
    }

    private static void answerInput(String value) {
        // Fills the text field of the newest showing dialog and confirms it; the click also idles
        // the looper.
        Dialog input = Host.latestDialog();
        ((EditText) input.findViewById(R.id.text)).setText(value);
        Host.click(input, R.id.inputdialog_ok);
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at (1, 1) with no modifier keys, starting and happening now.
        MotionEvent e = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled once dispatched, returning it to the pool obtain took it from.
        e.recycle();
    }

    private static void png(File f, int w, int h) throws IOException {
        // Parent folders are made first because the image and text folders may not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank ARGB_8888 bitmap of the given size, stored as lossless PNG.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap decode(File f) throws IOException {
        byte[] png = Files.readAllBytes(f.toPath());
        // Decodes the whole file's bytes; the tests read only the width.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static void write(File f, String s) throws IOException {
        f.getParentFile().mkdirs();
        // Written as UTF-8, the encoding read uses.
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}

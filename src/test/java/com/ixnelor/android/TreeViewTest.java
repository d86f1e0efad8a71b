/*
 * Robolectric tests of TreeActivity: how rows are drawn, scaled and folded, the tree menu's
 * switches and colour, and importing a .xop opened through ACTION_VIEW. sample() copies the
 * bundled tree into the data folder. open() then hands the loaded tree over in
 * CustomApplication.pendingExport before launching, the same hand-off the main list uses. launch()
 * forces TreeActivity as the target and idles 100 ms. menu() opens the popup from btn_jump.
 * switches() reads the popup's four switch icons and then dismisses it, so every check works on a
 * freshly built menu.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnelor.android.activity.ColorPickDialog;
import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.activity.ItemFileEntry;
import com.ixnelor.android.activity.TreeActivity;
import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.tree.TreeItemAdapter;
import com.ixnelor.android.tree.TreeListView;
import com.ixnelor.android.units.file.SAFFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tree view, the tree menu and the import of a .xop opened from another app. */
@RunWith(RobolectricTestRunner.class)
public class TreeViewTest {
    private static final String SAMPLE = "20190921-000001.xop";
    private CustomApplication app;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    /** Rows show numbering, name, value, detail, icon, lines and frame; zoom three ways; icon tap folds. */
    @Test
    public void treeViewDrawsRowsZoomsAndFolds() throws Exception {
        // Fully expanded, the sample tree gives 13 rows.
        TreeActivity tree = open(sample());
        TreeListView list = tree.findViewById(R.id.list_options);
        TreeItemAdapter adapter = (TreeItemAdapter) list.getAdapter();
        assertEquals(13, adapter.getCount());
        // Row 1 is a group: its numbering in title, its name in subtitle, its value text, and a
        // visible icon created from R.drawable.en1.
        View group = row(list, 1);
        assertEquals("一、", text(group, R.id.title));
        assertEquals("证件", text(group, R.id.subtitle));
        assertEquals("随身携带", text(group, R.id.value));
        ImageView icon = group.findViewById(R.id.imageView);
        assertEquals(R.drawable.en1, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        assertTrue(icon.getLayoutParams().width > 0);
        // Row 4 is an item numbered 3., with name and value joined by a colon in subtitle.
        View value = row(list, 4);
        assertEquals("3.", text(value, R.id.title));
        assertEquals("火车票:G101 08:00 出发", text(value, R.id.subtitle));
        // the group framed by its frame="1", the value joined by a line in its group's colour
        assertTrue(draw(group).getRoundRectPaintHistoryCount() > 0);
        assertEquals(0, draw(row(list, 5)).getRoundRectPaintHistoryCount());
        ShadowCanvas lines = draw(row(list, 10));
        assertTrue(lines.getLinePaintHistoryCount() > 0);
        assertEquals(-16740013, lines.getDrawnLine(0).paint.getColor());

        SeekBar seek = tree.findViewById(R.id.seek_bar);
        int width = list.getLayoutParams().width;
        // Each amplify tap adds 0.1, and the seek bar tracks scale times 10: 1.0 becomes 1.1 and
        // progress 11.
        tree.findViewById(R.id.btn_amplify).performClick();
        assertEquals(1.1f, adapter.getScale(), 0.001f);
        assertEquals(11, seek.getProgress());
        // Progress 30 sets scale 3, which scales the 15 sp subtitle text to 3 × 15 × scaledDensity
        // and widens the list.
        seek.setProgress(30);
        assertEquals(3f, adapter.getScale(), 0.001f);
        assertEquals(3 * 15 * tree.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) row(list, 1).findViewById(R.id.subtitle)).getTextSize(), 1f);
        assertTrue(list.getLayoutParams().width > width);
        // Each shrink tap takes 0.1 off: 3.0 becomes 2.9, and progress becomes 29.
        tree.findViewById(R.id.btn_shrinkage).performClick();
        assertEquals(2.9f, adapter.getScale(), 0.001f);
        assertEquals(29, seek.getProgress());
        // Doubling the finger distance from 2.9 lifts the scale past 3.5; progress follows as the
        // truncated scale × 10.
        pinch(list, 200, 400);
        assertTrue(adapter.getScale() > 3.5f);
        assertEquals((int) (adapter.getScale() * 10), seek.getProgress());

        // Tapping a group's icon folds it: 13 rows drop to 10, the next group 衣物 moves up to row
        // 2, and the icon becomes R.drawable.hidden; a second tap restores 13.
        row(list, 1).findViewById(R.id.imageView).performClick();
        assertEquals(10, adapter.getCount());
        assertEquals("衣物", text(row(list, 2), R.id.subtitle));
        ImageView folded = row(list, 1).findViewById(R.id.imageView);
        assertEquals(R.drawable.hidden, shadowOf(folded.getDrawable()).getCreatedFromResId());
        folded.performClick();
        assertEquals(13, adapter.getCount());

        // a numbering list with no lines leaves the root's number empty
        LabelCache.saveText("00000000-000000.009", ";");
        File bare = new SAFFile(Host.dataDir() + "/bare.xop");
        Files.write(bare.toPath(), ("<group version=\"1.0.1\" extension=\".xop\" name=\"根\" sbianhao=\"1\""
                + " bhfiel=\"00000000-000000.009\"/>").getBytes(StandardCharsets.UTF_8));
        TreeListView bareList = open(bare).findViewById(R.id.list_options);
        assertEquals("", text(row(bareList, 0), R.id.title));
        assertEquals("根", text(row(bareList, 0), R.id.subtitle));
    }

    /**
     * Each switch shows the flag it sets (the menu is rebuilt from the tree each time) and does
     * what its list parameter means; colour survives reopening; collapse / expand all.
     */
    @Test
    public void treeMenuSwitchesColourAndFoldAll() throws Exception {
        File file = sample();
        TreeActivity tree = open(file);
        TreeListView list = tree.findViewById(R.id.list_options);
        // Collapse all leaves only the root row; expand all brings back all 13.
        tap(menu(tree), R.id.allUnselect);
        assertEquals(1, list.getAdapter().getCount());
        tap(menu(tree), R.id.allSelect);
        assertEquals(13, list.getAdapter().getCount());
        // Picking a swatch sets the tree's background at once; the same colour is checked again
        // after reopening from the file.
        tap(menu(tree), R.id.colorBtn);
        Host.latestDialog().findViewById(R.id.color_58c9b4).performClick();
        assertEquals(0xFF58C9B4, ((ColorDrawable) tree.findViewById(R.id.root_layout).getBackground()).getColor());
        // with a colour already checked, a tap on another swatch reports only that one
        List<Integer> reported = new ArrayList<>();
        // Opened with a colour already checked, the dialog must report only the newly tapped
        // swatch, not the old one too.
        new ColorPickDialog(tree, 0xFF58C9B4) {
            @Override
            protected void onColorSelected(Integer color) {
                reported.add(color);
            }
        }.show();
        Host.latestDialog().findViewById(R.id.color_f47578).performClick();
        assertEquals(Arrays.asList(0xFFF47578), reported);
        tree.finish();

        tree = open(file);
        list = tree.findViewById(R.id.list_options);
        assertEquals(0xFF58C9B4, ((ColorDrawable) tree.findViewById(R.id.root_layout).getBackground()).getColor());
        // The switch string follows switches(): show options, show details, centred layout, hide
        // root; the sample starts as 1100.
        assertEquals("1100", switches(menu(tree)));
        // In the centred layout an item comes first, its group 证件 next, and the root only at row
        // 4.
        tap(menu(tree), R.id.option3);
        assertEquals("1110", switches(menu(tree)));
        assertEquals("身份证:true", name(list, 0));
        assertEquals("证件", name(list, 1));
        assertEquals("旅行准备清单", name(list, 4));
        // Centred off, then details off: the root is back at row 0 and the value text is empty.
        tap(menu(tree), R.id.option3);
        tap(menu(tree), R.id.option2);
        assertEquals("1000", switches(menu(tree)));
        assertEquals("旅行准备清单", name(list, 0));
        assertEquals("", text(row(list, 1), R.id.value));
        // With options off only groups remain, 4 rows; hiding the root then leaves 3, starting at
        // 证件.
        tap(menu(tree), R.id.option1);
        assertEquals("0000", switches(menu(tree)));
        assertEquals(4, list.getAdapter().getCount());
        tap(menu(tree), R.id.option4);
        assertEquals("0001", switches(menu(tree)));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("证件", name(list, 0));
        // Finishing writes the switches to the file: options, details and centred off (soption,
        // sbeizhu, scenter 0) and hideroot 1.
        tree.finish();
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("scenter=\"0\"") && xml.contains("soption=\"0\"")
                && xml.contains("sbeizhu=\"0\"") && xml.contains("hideroot=\"1\""));
    }

    /** A .xop from another app (file:// and content://) is copied into the data folder and shown. */
    @Test
    public void importOpensTreeFromOtherAppAndRefusesOtherFiles() throws Exception {
        File shared = new File(app.getCacheDir(), "shared.xop");
        Files.write(shared.toPath(), tree("导入的树").getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "application/octet-stream");
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(TreeActivity.class.getName(), target.activityInfo.name);
        // Importing copies the file into the data folder, announces it with a toast and shows the
        // tree.
        TreeActivity fromFile = launch(view);
        assertEquals("文件成功导入到本地目录", ShadowToast.getTextOfLatestToast());
        assertEquals("导入的树", name(fromFile.findViewById(R.id.list_options), 0));
        assertTrue(dataHolds("导入的树"));

        Uri other = Uri.parse("content://com.example.files/shared/second.xop");
        shadowOf(app.getContentResolver()).registerInputStream(other,
                new ByteArrayInputStream(tree("第二棵树").getBytes(StandardCharsets.UTF_8)));
        TreeActivity fromContent = launch(new Intent(Intent.ACTION_VIEW, other));
        assertEquals("第二棵树", name(fromContent.findViewById(R.id.list_options), 0));
        assertTrue(dataHolds("第二棵树"));

        // Taken before the refused import so the final count proves no file was added.
        int files = Host.dataDir().listFiles().length;
        Uri notTree = Uri.parse("content://com.example.files/shared/list.xop");
        shadowOf(app.getContentResolver()).registerInputStream(notTree,
                new ByteArrayInputStream("<list><item/></list>".getBytes(StandardCharsets.UTF_8)));
        // XML with a root other than a tree is refused: a prompt appears, and confirming it
        // finishes the activity.
        TreeActivity refused = launch(new Intent(Intent.ACTION_VIEW, notTree));
        Dialog message = Host.latestDialog();
        assertNotNull(message);
        assertEquals("提示", text(message.findViewById(R.id.public_title)));
        assertEquals("无法识别文件格式", text(message.findViewById(R.id.prompts_message)));
        Host.click(message, R.id.button_right);
        assertTrue(refused.isFinishing());
        assertEquals(files, Host.dataDir().listFiles().length);
    }

    /**
     * Copies the bundled asset into the data folder, replacing any earlier copy, so each test
     * edits a fresh file.
     */
    private File sample() throws Exception {
        File file = new SAFFile(Host.dataDir() + "/" + SAMPLE);
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("xop/" + SAMPLE)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Opens the tree as the main list does: the entry handed over in pendingExport, then the intent. */
    private TreeActivity open(File file) throws Exception {
        // Set before the launch, since TreeActivity reads the tree from this static rather than
        // from the intent.
        CustomApplication.pendingExport = new ItemFileEntry(OptionTree.loadFromFile(file), file);
        return launch(new Intent(app, TreeActivity.class));
    }

    private TreeActivity launch(Intent intent) {
        // Forcing the class makes even the import intents start TreeActivity directly, skipping
        // resolution.
        intent.setClassName(app, TreeActivity.class.getName());
        TreeActivity activity = Robolectric.buildActivity(TreeActivity.class, intent).setup().get();
        Host.idle(100);
        return activity;
    }

    private static String tree(String name) {
        return "<group version=\"1.0.1\" extension=\".xop\" name=\"" + name + "\" comment=\"\">"
                + "<option name=\"项\" comment=\"\"><value type=\"xstring\">值</value></option></group>";
    }

    /**
     * True when any file in the data folder loads as a tree with the given root name.
     */
    private static boolean dataHolds(String name) throws Exception {
        for (File f : Host.dataDir().listFiles()) {
            if (OptionTree.loadFromFile(new SAFFile(f.getPath())).name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private PopupWindow menu(TreeActivity tree) {
        // btn_jump opens the tree menu as a popup; the shadow application keeps the latest one.
        tree.findViewById(R.id.btn_jump).performClick();
        return shadowOf(app).getLatestPopupWindow();
    }

    private static void tap(PopupWindow menu, int id) {
        menu.getContentView().findViewById(id).performClick();
        // Idling with 0 runs work already posted, so the result of the tap is visible before the
        // next assertion.
        Host.idle(0);
    }

    /** The four switch icons, on as 1: show options, show details, centred layout, hide root. */
    private static String switches(PopupWindow menu) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.option1_icon, R.id.option2_icon, R.id.option3_icon, R.id.option4_icon}) {
            ImageView icon = menu.getContentView().findViewById(id);
            s.append(shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.option_switch_on ? 1 : 0);
        }
        // Dismissed so the next menu() call builds a new popup from the tree's current flags.
        menu.dismiss();
        return s.toString();
    }

    private static View row(TreeListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String name(TreeListView list, int i) {
        return text(row(list, i), R.id.subtitle);
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static ShadowCanvas draw(View row) {
        // Lays the row out 1080 px wide at its natural height; the bitmap height is held to at
        // least 1 because createBitmap refuses zero.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, Math.max(row.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888));
        row.draw(canvas);
        return shadowOf(canvas);
    }

    /** Two fingers on the list moving from one distance apart to another. */
    private static void pinch(View v, float from, float to) {
        // Sequence: one finger down, a second finger down, 8 moves spreading the distance evenly
        // from one value to the other, then both lifted; with 200 to 400, the fourth move is at
        // 300.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(down, 0, MotionEvent.ACTION_DOWN, 1, from));
        v.dispatchTouchEvent(touch(down, 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(touch(down, 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 8));
        }
        v.dispatchTouchEvent(touch(down, 200, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to));
        v.dispatchTouchEvent(touch(down, 210, MotionEvent.ACTION_UP, 1, to));
    }

    private static MotionEvent touch(long down, long at, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200;
            // Both fingers share x = 200 and sit span/2 above and below y = 210, so their distance
            // is exactly span; a span of 200 puts them at 110 and 310.
            coords[i].y = 210 + (i == 0 ? -span / 2 : span / 2);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Metadata is fixed: no meta or button state, precision 1, device 0, no edge or other
        // flags, from the touchscreen.
        return MotionEvent.obtain(down, down + at, action, fingers, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}

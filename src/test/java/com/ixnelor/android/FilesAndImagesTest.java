/*
 * Drives the export, save-as-picture, icon-picking and send flows through real activities under
 * Robolectric, checking the files and intents they produce. Trees come from sample files in the
 * app's assets, copied into fresh storage and handed to TreeActivity through
 * CustomApplication.pendingExport before it is built. Several flows finish later, so started and
 * the polling loops idle the main looper in 100 ms steps until an activity, dialog or toast
 * appears. Shared content is read back through the content resolver, as a receiving app would read
 * it.
 */
package com.ixnelor.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.activity.ItemFileEntry;
import com.ixnelor.android.activity.MainActivity;
import com.ixnelor.android.activity.TreeActivity;
import com.ixnelor.android.biaoqian.BiaoqianActivity;
import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.image.ImageListActivity;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.file.SendFilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/** Export a tree, save it as a picture, pick an image, share files. */
@RunWith(RobolectricTestRunner.class)
public class FilesAndImagesTest {
    private CustomApplication app;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        // Clears FileProvider's cached roots so shared URIs point into this test's storage.
        FileRulesTest.forgetFileProviderRoots();
        // LabelCache makes its folders once per process; each test has fresh storage.
        new File(LabelCache.getImageDir()).mkdirs();
        new File(LabelCache.getTextDir()).mkdirs();
    }

    @Test
    public void exportAsksToEmbedTheTreesOwnIconsOnlyWhenItHasThem() throws Exception {
        TreeActivity tree = open("20190920-101549.xop");
        // The first sample has its own icons, so the embed question is asked. Answering with the
        // no_password text keeps the tubiao elements and the with_password answer drops them,
        // while the bianhao elements and the tree name stay either way.
        String embedded = export(tree, app.getString(R.string.no_password));
        assertTrue(has(embedded, "tubiao", "20190920-101549.001"));
        assertTrue(has(embedded, "bianhao", "20190920-101549.002"));
        String plain = export(tree, app.getString(R.string.with_password));
        assertFalse(plain.contains("<tubiao"));
        assertTrue(has(plain, "bianhao", "20190920-101549.002"));
        assertTrue(plain.contains("name=\"每周菜单\""));

        // The second sample has no icons of its own, so export must start sending with no dialog
        // shown, which export checks when answer is null.
        String direct = export(open("20190921-000001.xop"), null);
        assertFalse(direct.contains("<tubiao"));
    }

    @Test
    public void savePictureSharesItOrMovesItIntoTheImageFolderAndOpensIt() throws Exception {
        TreeActivity tree = open("20190921-000001.xop");
        menu(tree, R.id.adSaveBtn);
        assertEquals(SendFilesActivity.class.getName(), started(tree).getComponent().getClassName());
        // The picture is written into the temp folder and listed in tempFiles before the send
        // screen starts; its name ends with the tree's file name plus .jpg.
        File shared = CustomApplication.tempFiles[0];
        assertTrue(shared.getName().endsWith("_20190921-000001.xop.jpg"));
        assertTrue(shared.length() > 0);

        menu(tree, R.id.saveBtn);
        Intent view = started(tree);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        // The viewer is opened on the moved file, so its last path segment names the file now in
        // the image folder, and no copy remains in temp.
        String name = view.getData().getLastPathSegment();
        assertTrue(name.endsWith("_20190921-000001.xop.jpg"));
        assertTrue(new File(CustomApplication.getAppDir() + "image/" + name).length() > 0);
        assertFalse(new File(CustomApplication.getTempDir() + name).exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.sdcard_path)));

        // a picture that can't be written gives the retry tip and shares nothing
        File temp = new File(CustomApplication.getTempDir());
        // Temp files are cleared first because File.delete removes a folder only when it is empty;
        // a plain file put in its place then makes the picture unwritable.
        CustomApplication.clearTempFiles();
        assertTrue(temp.delete() && temp.createNewFile());
        menu(tree, R.id.adSaveBtn);
        Dialog tip = null;
        // A ProgressDialog may still be the latest dialog while the work runs, so the loop waits
        // up to 50 rounds for a different one.
        for (int i = 0; i < 50 && (tip == null || tip instanceof ProgressDialog); i++) {
            Host.idle(100);
            tip = Host.latestDialog();
        }
        assertEquals(app.getString(R.string.please_try_another), ((TextView) tip.findViewById(R.id.prompts_message)).getText().toString());
        assertNull(shadowOf(tree).getNextStartedActivity());
        tip.dismiss();

        // one that can't be moved into the image folder tells why and takes its spinner away
        assertTrue(temp.delete());
        // With the blocking temp file gone, the earlier picture is deleted so the image folder is
        // empty and can itself be replaced by a plain file.
        File images = new File(CustomApplication.getAppDir() + "image");
        new File(images, name).delete();
        assertTrue(images.delete() && images.createNewFile());
        ShadowToast.reset();
        menu(tree, R.id.saveBtn);
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++) {
            Host.idle(100);
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(Host.latestDialog());
        assertNull(shadowOf(tree).getNextStartedActivity());
    }

    @Test
    public void imagePickerUsesOwnListOrSystemPickerAndAppliesExifRotation() throws Exception {
        File jpeg = new File(app.getCacheDir(), "photo.jpg");
        // A 40 by 20 JPEG tagged ROTATE_90, so a correctly saved icon comes out 20 wide and 40
        // high.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Host.Pictures is registered as the provider for the media authority, with size set to
        // the real file's length first.
        Host.Pictures.size = jpeg.length();
        Robolectric.setupContentProvider(Host.Pictures.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Each open of the picked URI returns a new stream on the JPEG, and decoding that URI is
        // given the 40 by 20 size as a hint.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> open(jpeg));
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 40, 20);
        Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Every thumbnail request returns this one bitmap, which is what lets the row check use
        // assertSame.
        ShadowMediaStore.setStubBitmapForThumbnails(thumb);

        BiaoqianActivity labels = Robolectric.buildActivity(BiaoqianActivity.class).setup().get();
        List<String> before = Arrays.asList(LabelCache.listImages());
        // No app is registered for ACTION_PICK yet, so the tap must start the app's own
        // ImageListActivity for a result.
        labels.findViewById(R.id.addLabel).performClick();
        ShadowActivity.IntentForResult own = shadowOf(labels).getNextStartedActivityForResult();
        assertEquals(ImageListActivity.class.getName(), own.intent.getComponent().getClassName());
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class, own.intent).setup().get();
        Host.idle(300);
        ListView rows = list.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("photo.jpg", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        // The title is set at once but the thumbnail arrives later, so the row is built again
        // after another idle before the bitmap is compared.
        Host.idle(300);
        row = rows.getAdapter().getView(0, null, rows);
        assertSame(thumb, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getBitmap());
        rows.performItemClick(row, 0, 0);
        list.findViewById(R.id.btnOK).performClick();
        assertEquals(picked, shadowOf(list).getResultIntent().getData());
        // The list's result is delivered by hand, as the framework would deliver it on return.
        shadowOf(labels).receiveResult(own.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        ResolveInfo gallery = target("com.example.gallery", "Gallery");
        // Once a gallery resolves ACTION_PICK on the external images URI, the same tap hands off
        // to the system picker instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        labels.findViewById(R.id.addLabel).performClick();
        Intent pick = shadowOf(labels).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(labels).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // Each route should add one icon, so the difference from the earlier listing has exactly
        // two names, and each decodes rotated to 20 by 40.
        List<String> added = new ArrayList<>(Arrays.asList(LabelCache.listImages()));
        added.removeAll(before);
        assertEquals(2, added.size());
        for (String icon : added) {
            assertTrue(new File(LabelCache.getImageDir() + icon).length() > 0);
            Bitmap saved = LabelCache.getBitmap(icon, true);
            assertEquals(20, saved.getWidth());
            assertEquals(40, saved.getHeight());
        }
    }

    @Test
    public void sendFromMainListSendsOneCheckedTreeOrSeveralAsOneZip() throws Exception {
        ResolveInfo chat = target("com.example.chat", "Chat");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.SEND_MULTIPLE")
                .addCategory(Intent.CATEGORY_DEFAULT).setType("image/*"), chat);

        // Agreement is recorded first so the main list opens without the consent step.
        app.checkAgreement(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(100);
        ListView list = main.findViewById(R.id.listview);

        list.getChildAt(0).performLongClick();
        Intent sent = share(main);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("*/*", sent.getType());
        assertEquals(treeText(list, 0), new String(read(sent).readAllBytes(), UTF_8));

        list.getChildAt(0).performLongClick();
        // With rows 0 and 2 checked, the send is one zip whose entries follow list order; entry i
        // is named after the file of row 2*i.
        list.performItemClick(list.getChildAt(2), 2, 0);
        sent = share(main);
        List<String> contents = new ArrayList<>();
        List<String> names = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(read(sent));
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            names.add(e.getName());
            contents.add(new String(zip.readAllBytes(), UTF_8));
        }
        assertEquals(Arrays.asList(treeText(list, 0), treeText(list, 2)), contents);
        for (int i = 0; i < 2; i++) {
            assertEquals(treeFile(list, 2 * i).getName(), names.get(i));
        }
    }

    /**
     * Reads a row's tree file straight from disk as the expected text.
     */
    private static String treeText(ListView list, int row) throws Exception {
        return new String(Files.readAllBytes(treeFile(list, row).toPath()), UTF_8);
    }

    private static File treeFile(ListView list, int row) {
        // The adapter's items are ItemFileEntry, whose file field is the tree on disk.
        return ((ItemFileEntry) list.getAdapter().getItem(row)).file;
    }

    /** Sends the checked trees from select mode; what the app tapped in the send screen is given. */
    private Intent share(MainActivity main) throws Exception {
        main.findViewById(R.id.btn_send).performClick();
        SendFilesActivity screen = Robolectric.buildActivity(SendFilesActivity.class, started(main)).setup().get();
        assertEquals(app.getString(R.string.send_files_title), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The send screen's first target sits two levels below R.id.parent, with its label as the
        // second child.
        ViewGroup item = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.parent)).getChildAt(0)).getChildAt(0);
        assertEquals("Chat", ((TextView) item.getChildAt(1)).getText().toString());
        item.performClick();
        Intent sent = started(screen);
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        // Choosing a target must start the chosen app and close the send screen.
        assertTrue(screen.isFinishing());
        return sent;
    }

    private TreeActivity open(String sample) throws Exception {
        File file = new File(Host.dataDir(), sample);
        // Copies the asset into this test's data folder so the tree is loaded from a real file.
        file.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("xop/" + sample)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SAFFile saf = new SAFFile(file.getPath());
        // TreeActivity takes its tree from this static field, so it must be set before
        // buildActivity.
        CustomApplication.pendingExport = new ItemFileEntry(OptionTree.loadFromFile(saf), saf);
        TreeActivity tree = Robolectric.buildActivity(TreeActivity.class, new Intent(app, TreeActivity.class))
                .setup().get();
        Host.idle(100);
        return tree;
    }

    private void menu(TreeActivity tree, int item) {
        // Opens the tree's popup menu and taps an item in the newest popup window.
        tree.findViewById(R.id.btn_jump).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Exports through the tree menu, answering the embed question when one is given; the file's text. */
    private String export(TreeActivity tree, String answer) throws Exception {
        menu(tree, R.id.exportBtn);
        Dialog ask = Host.latestDialog();
        if (answer == null) {
            assertNull(ask);
        } else {
            assertEquals(app.getString(R.string.export_file_tips),
                    ((TextView) ask.findViewById(R.id.prompts_message)).getText().toString());
            // Clicks whichever of the two buttons carries the answer text, so the test does not
            // depend on which side each option is on.
            for (int id : new int[] { R.id.button_left, R.id.button_right }) {
                TextView button = ask.findViewById(id);
                if (button.getText().toString().equals(answer)) {
                    button.performClick();
                }
            }
        }
        assertEquals(SendFilesActivity.class.getName(), started(tree).getComponent().getClassName());
        // tempFiles[0] is the exported file handed to the send screen.
        return new String(Files.readAllBytes(CustomApplication.tempFiles[0].toPath()), UTF_8);
    }

    private static Intent started(Activity from) {
        // Up to 50 rounds of 100 ms before failing with "nothing started".
        for (int i = 0; i < 50; i++) {
            Host.idle(100);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("nothing started");
    }

    private static ResolveInfo target(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // The activity name is the package plus .Main; the label is what the send screen shows.
        info.activityInfo.name = pkg + ".Main";
        info.nonLocalizedLabel = label;
        return info;
    }

    /** What the receiving app reads from the shared address (left open: closing a descriptor needs java.io opened). */
    private InputStream read(Intent sent) throws Exception {
        return app.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Wraps FileNotFoundException as AssertionError because the stream supplier lambda cannot
     * throw a checked exception.
     */
    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean has(String xml, String tag, String name) {
        // Matches an opening tag followed by a space and then a name attribute inside the same
        // tag; for example, has(xml, "tubiao", "x") finds <tubiao id="1" name="x">.
        return Pattern.compile("<" + tag + " [^>]*name=\"" + name + "\"").matcher(xml).find();
    }
}

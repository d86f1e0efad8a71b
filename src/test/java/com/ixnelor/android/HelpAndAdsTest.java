/*
 * Exercises the help screen and its linked pages, the banner in the main list, the tree screen's
 * check against the config server, and TimeIdValidator's rejection of malformed keys. Agreement is
 * recorded before each test so screens open without the consent step. The config server is stopped
 * after each test, so a test that starts it leaves nothing running for the next one.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.activity.HelpActivity;
import com.ixnelor.android.activity.ItemFileEntry;
import com.ixnelor.android.activity.MainActivity;
import com.ixnelor.android.activity.TreeActivity;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.pay.TimeIdValidator;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.tools.PrivateActivity;
import com.ixnelor.android.units.tools.XieyiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The help screen and its policy pages, the banner ad, the tree view's ad-state check. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndAdsTest {
    private CustomApplication app;

    @Before
    public void setUp() {
        app = Host.prepare();
        app.checkAgreement(true);
    }

    @After
    public void tearDown() {
        Host.stopConfigServer();
    }

    @Test
    public void helpShowsPlaceVersionCopiesIdAndOpensPolicyPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help entry lives in the popup opened by img_choose_option.
        main.findViewById(R.id.img_choose_option).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.help_view).performClick();
        HelpActivity help = Host.follow(main);
        // The help screen shows the app folder path as it is and the version line, and keeps
        // help_title hidden.
        assertEquals(CustomApplication.getAppDir(), text(help, R.id.localtext));
        assertEquals("选项树:v1.0", text(help, R.id.help_version));
        assertNotEquals(View.VISIBLE, help.findViewById(R.id.help_title).getVisibility());

        help.findViewById(R.id.help_wlwx).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the fixed id on the clipboard and confirms in a dialog whose
        // message begins with it.
        assertEquals("xuanxiangshu", clip.getText().toString());
        assertTrue(text(Host.latestDialog().getWindow().getDecorView(), R.id.prompts_message).startsWith("xuanxiangshu"));

        help.findViewById(R.id.help_xieyi).performClick();
        XieyiActivity xieyi = Host.follow(help);
        assertFalse(text(xieyi, R.id.xieyi_mesage).isEmpty());

        help.findViewById(R.id.help_private).performClick();
        PrivateActivity policy = Host.follow(help);
        Host.idle(100);
        // The policy page shows a countdown dialog as soon as it opens, and loads its fixed URL
        // into the WebView.
        Dialog countdown = Host.latestDialog();
        assertTrue(countdown.isShowing());
        WebView web = policy.findViewById(R.id.my_web);
        assertEquals("http://policy.example/private.html", shadowOf(web).getLastLoadedUrl());
        // The wait is bounded by eight seconds of wall-clock time while the looper idles, and the
        // dialog must have closed itself by then.
        long end = System.currentTimeMillis() + 8000;
        while (countdown.isShowing() && System.currentTimeMillis() < end) {
            Host.idle(100);
        }
        assertFalse(countdown.isShowing());
    }

    @Test
    public void bannerShowsStandInAdInMainList() throws Exception {
        // the banner waits 30 s after the first start stamp; this stamp is long past
        CustomApplication.writeText("0", new File(app.getFilesDir(), "vtimebanner.opt"));
        // The controller is kept so the activity can be paused, stopped and destroyed in finally,
        // even when an assertion fails.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            Host.idle(100);
            ViewGroup banner = controller.get().findViewById(R.id.layoutAdmob);
            // The banner holds exactly one child, a TextView with the fixed label.
            assertEquals(1, banner.getChildCount());
            assertEquals("广告", ((TextView) banner.getChildAt(0)).getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void treeViewAdStateCheckAsksToReopenWhenServerIsGone() throws Exception {
        File file = new SAFFile(Host.dataDir() + "/20240103-000001.xop");
        OptionTree.createRoot("广告检查", "").saveXml(file);
        Host.setWifi(true);
        Host.startConfigServer(new File("stubs/config"));
        // With Wi-Fi on and the server reachable, the tree opens with no dialog and stays open.
        TreeActivity served = openTree(file);
        Host.idle(500);
        assertNull(Host.latestDialog());
        assertFalse(served.isFinishing());

        Host.stopConfigServer();
        // With the same file but the server stopped, a dialog with the fixed title appears, and
        // its right button finishes the activity.
        TreeActivity cut = openTree(file);
        Host.idle(500);
        Dialog reopen = Host.latestDialog();
        assertEquals("请重新打开应用", text(reopen.getWindow().getDecorView(), R.id.public_title));
        Host.click(reopen, R.id.button_right);
        assertTrue(cut.isFinishing());
    }

    @Test
    public void licenceCheckRefusesEveryBrokenKey() throws Exception {
        File key = TimeIdValidator.getTimeIdFile();
        // Fresh storage has no key file, and that alone makes isValid false.
        assertFalse(key.exists());
        assertFalse(TimeIdValidator.isValid());
        // filelist.opt is missing, so its stamp reads "0"
        String[] broken = {"0123456789abcdef", "0123456789abcdef\n0\nextra", "0123456789abcde\n0", "0123456789abcdef\n1"};
        // Each key changes one thing: a single line, a third line, a 15-character first line, or a
        // stamp of 1 instead of 0. Each is written over the key file and must be refused.
        for (String text : broken) {
            Files.write(key.toPath(), text.getBytes("UTF-8"));
            assertFalse(text, TimeIdValidator.isValid());
        }
    }

    private static TreeActivity openTree(File file) throws Exception {
        // TreeActivity reads the tree from pendingExport, so the field is set before each build.
        CustomApplication.pendingExport = new ItemFileEntry(OptionTree.loadFromFile(file), file);
        return Robolectric.buildActivity(TreeActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests for the launch flow (SplashActivity with its consent dialog and splash
 * countdown), the main list in MainActivity, and the update check. setUp gets the application from
 * Host.prepare() before every test, and tearDown stops the config server whether or not the test
 * started one. Consent is recorded as the file xieyi.opt in the app's files directory. Tests that
 * skip the dialog either create that file or call checkAgreement(true) before opening the main
 * list. The launch and openMain helpers build an activity and idle 100 ms. The samples that
 * acceptance writes make the data folder start at three files.
 */
package com.ixnelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.activity.MainActivity;
import com.ixnelor.android.activity.SplashActivity;
import com.ixnelor.android.activity.TreeActivity;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.tools.XieyiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

/** Start and consent, the main list, create and delete trees, the update check. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainListTest {
    /**
     * Gives each test its own empty folder; only equalVersionOrNoNetworkShowsNothing uses it, to
     * serve its own version files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CustomApplication app;

    @Before
    public void setUp() {
        // Kept so every test can create files and activities under the app's own directories.
        app = Host.prepare();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never started a server.
        Host.stopConfigServer();
    }

    @Test
    public void firstRunAsksConsentAndAcceptOpensMainListWithSamples() throws Exception {
        SplashActivity splash = launch();
        // No xieyi.opt exists yet, so the dialog shown at launch is the consent one.
        Dialog consent = Host.latestDialog();
        assertEquals("用户协议与隐私政策", text(consent, R.id.public_title));
        // Accepting both writes xieyi.opt and fills the data folder with the three sample trees
        // that the main list then shows.
        Host.click(consent, R.id.button_right);
        assertTrue(new File(app.getFilesDir(), "xieyi.opt").exists());
        assertEquals(3, Host.dataDir().list().length);
        // Idling 100 ms past the countdown lets the splash hand over to MainActivity, which follow
        // then returns.
        Host.idle(TTSplashAd.COUNTDOWN_MILLIS + 100);
        MainActivity main = Host.follow(splash);
        assertEquals(3, list(main).getAdapter().getCount());
    }

    /** Coming back from the agreement page that the consent dialog opened leaves the dialog up and starts nothing. */
    @Test
    public void returningFromTheAgreementKeepsTheConsentDialog() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Dialog consent = Host.latestDialog();
        TextView message = consent.findViewById(R.id.prompts_message);
        Spanned text = (Spanned) message.getText();
        // Taps the first clickable span in the consent message, which starts XieyiActivity;
        // getNextStartedActivity at the assertion below takes that start off the queue.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        assertEquals(XieyiActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Leaving and coming back must not be treated as the end of the splash, so the dialog
        // stays up; the null at the end means nothing new started after the agreement page.
        splash.pause().stop();
        splash.restart().resume();
        Host.idle(TTSplashAd.COUNTDOWN_MILLIS + 100);
        assertTrue(consent.isShowing());
        assertFalse(splash.get().isFinishing());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void declineExitsTheApp() throws Exception {
        SplashActivity splash = launch();
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // Turns System.exit into a recorded code plus a SecurityException, so the decline can be
        // observed without ending the test JVM; checkPermission does nothing so other checks still
        // pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        // The exception thrown from checkExit is expected and ignored; finally puts the earlier
        // manager back even if the click fails another way.
        try {
            Host.click(Host.latestDialog(), R.id.button_left);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        // status starts at -1, so 0 proves that exit(0) was requested.
        assertEquals(0, status[0]);
        assertTrue(splash.isFinishing());
        assertFalse(new File(app.getFilesDir(), "xieyi.opt").exists());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterRunShowsSplashAdThenMainListWithoutAsking() throws Exception {
        // With consent already on file, the splash shows no dialog and goes straight to the ad in
        // splash_container.
        assertTrue(new File(app.getFilesDir(), "xieyi.opt").createNewFile());
        SplashActivity splash = launch();
        assertNull(Host.latestDialog());
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        // launch() already idled 100 ms, so this reaches countdown minus 400 ms and nothing may
        // have started; the next 500 ms passes the countdown. peek leaves the start queued for
        // follow.
        ShadowLooper.idleMainLooper(TTSplashAd.COUNTDOWN_MILLIS - 500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        MainActivity main = Host.follow(splash);
        assertEquals(3, list(main).getAdapter().getCount());
    }

    /** Leaving the splash, for the ad or another app, and coming back ends it at the main list. */
    @Test
    public void comingBackToTheSplashOpensMainList() throws Exception {
        assertTrue(new File(app.getFilesDir(), "xieyi.opt").createNewFile());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Stopping starts nothing, but resuming finishes the splash and starts MainActivity at
        // once, with no idling needed.
        splash.pause().stop();
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        splash.restart().resume();
        assertTrue(splash.get().isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainListShowsPreviewNameSizeAndSearchFilters() throws Exception {
        app.checkAgreement(true);
        // The two added trees and the three samples make the 5 rows asserted below.
        File mine = tree("20240102-000001.xop", "购物清单");
        tree("a.xop", "短名");
        MainActivity main = openMain();
        ListView list = list(main);
        int all = list.getAdapter().getCount();
        assertEquals(5, all);
        TextView search = main.findViewById(R.id.edt_search_search);
        // The search matches tree content: only the tree whose root is 购物清单 is left.
        search.setText("购物");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // A date-style name such as 20240102-000001.xop is shown as 20240102, while a.xop further
        // down is shown whole.
        assertEquals("20240102", text(row, R.id.name_view));
        assertEquals(CustomApplication.formatSize(mine.length()), text(row, R.id.size_view));
        ListView preview = row.findViewById(R.id.list_view);
        // The row's preview lists the root and its one child, written by the tree helper.
        assertEquals(2, preview.getAdapter().getCount());
        assertEquals("购物清单", text(preview.getAdapter().getView(0, null, preview), R.id.subtitle));
        assertEquals("水果", text(preview.getAdapter().getView(1, null, preview), R.id.subtitle));
        // The search also matches file names: a.xo finds a.xop.
        search.setText("a.xo");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a.xop", text(list.getAdapter().getView(0, null, list), R.id.name_view));
        // Refresh clears the search box and brings back all five rows.
        main.findViewById(R.id.imgRefresh).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void plusButtonCreatesTreeAndOpensIt() throws Exception {
        app.checkAgreement(true);
        MainActivity main = openMain();
        main.findViewById(R.id.img_create).performClick();
        Dialog edit = Host.latestDialog();
        ((TextView) edit.findViewById(R.id.setting_main_text)).setText("新的树");
        // OK writes a new file named by the app, taking the list from 3 rows to 4.
        Host.click(edit, R.id.dialog_ok);
        assertEquals(4, list(main).getAdapter().getCount());
        // The sample file names begin with 2019, so the one that doesn't is the created tree.
        File created = null;
        for (File f : Host.dataDir().listFiles()) {
            if (!f.getName().startsWith("2019")) {
                created = f;
            }
        }
        assertEquals("新的树", OptionTree.loadFromFile(new SAFFile(created.getPath())).name());
        // After creating, the main list opens the new tree; its first row is the root with the
        // typed name.
        TreeActivity tree = Host.follow(main);
        ListView rows = tree.findViewById(R.id.list_options);
        assertEquals("新的树", text(rows.getAdapter().getView(0, null, rows), R.id.subtitle));
    }

    @Test
    public void selectModeAndDeleteRemoveFiles() throws Exception {
        app.checkAgreement(true);
        MainActivity main = openMain();
        ListView list = list(main);
        View bar = main.findViewById(R.id.layout_select_bar);
        // A long press starts select mode with that row selected; the 100 ms idle lets the bar
        // appear.
        list.getChildAt(0).performLongClick();
        Host.idle(100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("已选择1项", text(main.getWindow().getDecorView(), R.id.text_count));
        // In select mode a row click toggles selection: 1, then 2, then back to 1 after clicking
        // the first row again.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("已选择2项", text(main.getWindow().getDecorView(), R.id.text_count));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("已选择1项", text(main.getWindow().getDecorView(), R.id.text_count));
        main.findViewById(R.id.btn_select_all).performClick();
        main.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, bar.getVisibility());

        // A second way into select mode, through the options popup, which starts with nothing
        // selected.
        main.findViewById(R.id.img_choose_option).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.send_files_view).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("已选择0项", text(main.getWindow().getDecorView(), R.id.text_count));
        main.findViewById(R.id.btn_select_all).performClick();
        assertEquals("已选择3项", text(main.getWindow().getDecorView(), R.id.text_count));
        // The confirmation names the count; files stay until button_right confirms, then all three
        // are deleted and the list empties.
        main.findViewById(R.id.btn_delete).performClick();
        Dialog ask = Host.latestDialog();
        assertEquals("确定要删除选中的3个选项树吗？", text(ask, R.id.prompts_message));
        assertEquals(3, Host.dataDir().list().length);
        Host.click(ask, R.id.button_right);
        assertEquals(0, Host.dataDir().list().length);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseConfirmOpensAddress() throws Exception {
        // With Wi-Fi on, the served version is 11, so opening the main list and idling 500 ms
        // brings up the update dialog naming the new release.
        Host.setWifi(true);
        Host.startConfigServer(new File("stubs/config"));
        MainActivity main = openMain();
        Host.idle(500);
        Dialog update = Host.latestDialog();
        assertNotNull(update);
        String message = text(update, R.id.prompts_message);
        assertTrue(message, message.contains("11") && message.contains("选项树 新版"));
        Host.click(update, R.id.button_right);
        // Confirming starts an ACTION_VIEW on the download address the server supplied.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://config.example/download.html", open.getDataString());
    }

    @Test
    public void equalVersionOrNoNetworkShowsNothing() throws Exception {
        // First case: a server is running but Wi-Fi is never turned on, so no dialog appears.
        Host.startConfigServer(new File("stubs/config"));
        openMain();
        Host.idle(500);
        assertNull(Host.latestDialog());

        File served = tmp.getRoot();
        File version = new File(served, "version");
        version.mkdir();
        // Second case: version 10, one below the 11 that brought the dialog, written in GBK under
        // names that include the package.
        Files.write(new File(version, "ver_com.ixnelor.android_official.txt").toPath(), "10".getBytes(Charset.forName("GBK")));
        Files.write(new File(version, "url_com.ixnelor.android_official.txt").toPath(),
                "http://config.example/x.html####同版".getBytes(Charset.forName("GBK")));
        Host.startConfigServer(served);
        Host.setWifi(true);
        openMain();
        Host.idle(500);
        assertNull(Host.latestDialog());
    }

    /**
     * Sizes under 1024 print as whole bytes; larger ones divide by 1024 per unit with two
     * decimals, e.g. 1536 gives 1.50 KB.
     */
    @Test
    public void formatSizePicksUnit() {
        assertEquals("512 B", CustomApplication.formatSize(512));
        assertEquals("1.50 KB", CustomApplication.formatSize(1536));
        assertEquals("3.00 MB", CustomApplication.formatSize(3L * 1024 * 1024));
        assertEquals("5.00 GB", CustomApplication.formatSize(5L * 1024 * 1024 * 1024));
    }

    /**
     * Uses the package's launch intent, so the splash starts as a launcher would start it.
     */
    private SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Host.idle(100);
        return splash;
    }

    private static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(100);
        return main;
    }

    /**
     * Saves a root with one child named 水果 into the data folder and returns the file.
     */
    private static File tree(String name, String root) throws Exception {
        OptionGroup g = OptionTree.createRoot(root, "");
        g.createOption("水果", "");
        File f = new SAFFile(Host.dataDir() + "/" + name);
        g.saveXml(f);
        return f;
    }

    private static ListView list(Activity main) {
        return main.findViewById(R.id.listview);
    }

    /**
     * Needed alongside the View overload because a Dialog is not a View.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

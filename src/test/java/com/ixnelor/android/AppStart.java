/*
 * Runs the app end to end under Robolectric as one long test that prints what happens rather than
 * asserting. Saved app and external storage are copied in before launch and copied back out in a
 * finally block, so state carries from run to run even when a step fails. The launched activity is
 * then followed screen by screen until MainActivity, whose list rows are rendered off-screen and
 * printed.
 */
package com.ixnelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start command (README): launches the manifest's launcher activity the way Android does, with
 * the app's data kept in target/appdata between runs; agrees to the consent dialog on a first run,
 * follows the app to the main list and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The folder can be moved with -Dappdata; inside it, files mirrors getFilesDir and sdcard
        // mirrors external storage.
        File keep = new File(System.getProperty("appdata", "target/appdata"));
        CustomApplication app = Host.prepare();
        Host.setWifi(true);
        File files = app.getFilesDir();
        File sdcard = Environment.getExternalStorageDirectory();
        // Copied in before the launch so the app sees the last run's data at its first read; on a
        // first run the folders are absent and copy does nothing.
        copy(new File(keep, "files"), files);
        copy(new File(keep, "sdcard"), sdcard);
        Host.startConfigServer(new File("stubs/config"));
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            System.out.println("start: " + info.activityInfo.name);
            Activity screen = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
            Host.idle(100);
            // Taken right after launch; the same reference is used at the end to tell a newer
            // dialog apart from it.
            Dialog consent = Host.latestDialog();
            if (consent != null) {
                System.out.println("dialog: " + text(consent, R.id.public_title));
                System.out.println("tap: " + text(consent, R.id.button_right));
                Host.click(consent, R.id.button_right);
            }
            // At most ten one-second idles; each round picks up any activity the current one
            // started, and the loop stops as soon as MainActivity is reached or the rounds run
            // out.
            for (int i = 0; i < 10 && !(screen instanceof MainActivity); i++) {
                Host.idle(1000);
                ViewGroup ad = screen.findViewById(R.id.splash_container);
                // The splash ad is printed only on the first round, before the splash screen has
                // moved on.
                if (i == 0 && ad != null && ad.getChildCount() > 0) {
                    System.out.println("splash ad: " + ((TextView) ad.getChildAt(0)).getText());
                }
                Activity next = Host.follow(screen);
                if (next != null) {
                    screen = next;
                    System.out.println("screen: " + screen.getClass().getSimpleName());
                }
            }
            Host.idle(1500);
            ListView list = screen.findViewById(R.id.listview);
            System.out.println("main list: " + list.getAdapter().getCount() + " trees");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh with getView(i, null, list), so rows beyond the visible
                // area print too; the nested list's row 0 supplies the subtitle.
                View row = list.getAdapter().getView(i, null, list);
                ListView preview = row.findViewById(R.id.list_view);
                View root = preview.getAdapter().getView(0, null, preview);
                System.out.println("  " + ((TextView) row.findViewById(R.id.name_view)).getText()
                        + "  " + ((TextView) root.findViewById(R.id.subtitle)).getText()
                        + "  " + ((TextView) row.findViewById(R.id.size_view)).getText());
            }
            Dialog shown = Host.latestDialog();
            if (shown != null && shown != consent) {
                System.out.println("dialog: " + text(shown, R.id.public_title) + " / " + text(shown, R.id.prompts_message));
            }
        } finally {
            Host.stopConfigServer();
            copy(files, new File(keep, "files"));
            copy(sdcard, new File(keep, "sdcard"));
        }
    }

    /**
     * Returns an empty string when the id is absent or is not a TextView, so printing never fails
     * on a dialog with a different layout.
     */
    private static CharSequence text(Dialog dialog, int id) {
        View v = dialog.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText() : "";
    }

    /**
     * Merges one tree into another. Files.walk lists parents before children, so each folder
     * exists before its files are copied, and the root maps to "to" through the empty relative
     * path. Existing files are overwritten, and files absent from the source are left in place.
     */
    private static void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            return;
        }
        Path src = from.toPath();
        try (Stream<Path> paths = Files.walk(src)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path dst = to.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dst);
                } else {
                    Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}

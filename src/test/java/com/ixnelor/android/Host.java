/*
 * Gives the tests one place to shape what the app finds around it. prepare mounts storage and
 * resets the app's process-wide statics, and setWifi swaps the active network. The config server
 * serves a folder over HTTPS, while idle, follow, latestDialog and click drive the main looper and
 * the screens the way a user's taps would. The only shared state is the running server, so
 * startConfigServer and stopConfigServer pair up across tests. Tests call prepare first in setUp,
 * before building any activity.
 */
package com.ixnelor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ixnelor.android.activity.CustomApplication;
import com.ixnelor.android.biaoqian.LabelCache;
import com.ixnelor.android.units.file.SAFFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;

/** What the host gives the app here: mounted storage, Wi-Fi, the config server stand-in, and a user's taps. */
public final class Host {
    /**
     * Held across calls so the next start or an explicit stop can shut down the previous server;
     * null when none runs.
     */
    private static SimpleWebServer server;

    private Host() {
    }

    /**
     * Mounted storage, with the app's per-process caches cleared for a fresh sandbox. The network
     * stays as Robolectric reports it (none the app counts) until a test calls setWifi.
     */
    public static CustomApplication prepare() {
        // Storage is reported as mounted, and the cached root paths are cleared so the previous
        // test's roots do not carry over into this one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomApplication.rootDir = null;
        SAFFile.sRootFile = null;
        try {
            // LabelCache sets up its folders once per process, on this flag.
            Field flag = LabelCache.class.getDeclaredField("primaryBitmap");
            flag.setAccessible(true);
            flag.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The application Robolectric created for this test; callers chain checkAgreement on it.
        return (CustomApplication) RuntimeEnvironment.getApplication();
    }

    public static void setWifi(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up gives a connected network of the Wi-Fi type, marked available; down removes the
        // active network entirely, so a lookup gets null rather than a disconnected network.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Serves the folder over HTTPS on port 443 of this machine, where stubs/hosts points the config
     * server's name; its certificate is the one in stubs/config.p12, which the test JVM trusts.
     */
    public static void startConfigServer(File root) throws IOException {
        // Stopping first frees the port when a test starts a second server without stopping the
        // first.
        stopConfigServer();
        // Bound to the loopback address only; the final true keeps the server from logging each
        // request.
        server = new SimpleWebServer("127.0.0.1", 443, root, true);
        try (InputStream in = new FileInputStream("stubs/config.p12")) {
            // The same password opens the PKCS12 store and its private key, so both calls pass it.
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stubpass".toCharArray());
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "stubpass".toCharArray());
            // Passing null for the protocols leaves the socket factory's default TLS protocols in
            // use.
            server.makeSecure(NanoHTTPD.makeSSLSocketFactory(keys, managers), null);
        } catch (GeneralSecurityException e) {
            // Key and certificate failures surface as the method's single checked IOException.
            throw new IOException(e);
        }
        // Listening starts only after the socket factory is set, so the first connection is
        // already TLS.
        server.start();
    }

    public static void stopConfigServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper for the given time, letting background threads answer in between. */
    public static void idle(long millis) {
        // Deadline in wall time: a tenth of the request plus 200 ms, so idle(100) waits at least
        // 210 ms and idle(0) still about 200 ms for background threads.
        long end = System.currentTimeMillis() + Math.max(millis, 0) / 10 + 200;
        do {
            // Each pass advances the main looper's clock by a tenth of what is left plus one: for
            // 100 it runs 11 ms, leaving 89, then 9, leaving 80, and the steps shrink to 1 ms near
            // the end.
            ShadowLooper.idleMainLooper(millis / 10 + 1, TimeUnit.MILLISECONDS);
            millis -= millis / 10 + 1;
            try {
                // The pause is real time in which worker threads can finish and post back to the
                // main looper before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the wait ends early, without the final drain below.
                return;
            }
        } while (millis > 0 || System.currentTimeMillis() < end);
        // Runs whatever became due after the last pass, so work posted during the final sleep is
        // not left queued.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        // Robolectric hands out each started intent once, so a second follow on the same activity
        // gets the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // The class comes from the intent's component name; the caller's type must match it, since
        // the cast is unchecked.
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the same intent
        // Android would deliver.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed counts as none, so assertions cannot read a
        // closed one.
        return d != null && d.isShowing() ? d : null;
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Draining the looper lets the click's posted work, such as dismissing the dialog, finish
        // before the caller checks.
        ShadowLooper.idleMainLooper();
    }

    public static File dataDir() {
        // The tree files' folder as the app reports it after prepare.
        return new File(CustomApplication.getXopDir());
    }

    /** The phone's media store, as the picker lists it: one picture, id 7. */
    public static class Pictures extends ContentProvider {
        /**
         * The size column of the one row; package-visible and static so a test can change what the
         * picker sees.
         */
        static long size = 70;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, which must name exactly four, because the
            // fixed row below has four values and MatrixCursor rejects a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Id 7, file name, 1 and the size, in that order, whatever the uri, selection or sort
            // asked.
            cursor.addRow(new Object[] { 7L, "photo.jpg", 1L, size });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: nothing is inserted, deleted or updated.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Activity base that holds destroy callbacks for banners loaded by AdHelper and routes runtime
 * permission results. onDestroy destroys its own ads list, then runs every registered
 * DestroyCallback before the platform teardown. onRequestPermissionsResult sends fully granted
 * results for request codes 1024 and 1025 to the onPermissionsGranted hook and everything else to
 * onPermissionsDenied. onPermissionsDenied shows a settings dialog for microphone or camera
 * requests.
 */
package com.ixnelor.android.units.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixnelor.android.pay.OnLoginListener;
import com.ixnelor.android.units.tools.TwoButtonDialog;

import java.util.ArrayList;
import java.util.List;

public class MyAdActivity extends OnLoginListener implements DestroyCallbackHolder {

    private List<DestroyCallback> destroyCallbacks = new ArrayList<>();

    private List<TTNativeExpressAd> ads = new ArrayList<>();

    @Override
    public void addDestroyCallback(DestroyCallback callback) {
        destroyCallbacks.add(callback);
    }

    /**
     * An empty results array, or one with no PERMISSION_DENIED entry, counts as granted.
     */
    public static boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    protected void onPermissionsGranted(int requestCode, String[] perms) {

    }

    public static void showPermissionSettingsDialog(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only permissions[0] is inspected, so the array must be non-empty. For RECORD_AUDIO the
        // request code picks between two messages and any other code keeps the default; CAMERA
        // always gets one fixed message. For example, RECORD_AUDIO with code 7 shows the dialog
        // with the default text.
        String message = activity.getResources().getString(2131624025);
        if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
            if (requestCode == 1024) {
                message = activity.getResources().getString(2131624026);
            } else if (requestCode == 1025) {
                message = activity.getResources().getString(2131624024);
            }
        }
        if (permissions[0].equals(Manifest.permission.CAMERA)) {
            message = activity.getResources().getString(2131624024);
        }
        // A request whose first permission is neither microphone nor camera ends here without any
        // dialog.
        if (permissions[0].equals(Manifest.permission.RECORD_AUDIO) || permissions[0].equals(Manifest.permission.CAMERA)) {
            TwoButtonDialog tbd = new TwoButtonDialog(activity, activity.getResources().getString(2131624071), message) {
                @Override
                protected void onLeftClick() {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);
                    activity.startActivity(intent);
                }

                @Override
                protected void onRightClick() {

                }
            };
            tbd.show();
        }
    }

    protected void onPermissionsDenied(int requestCode, String[] permissions, int[] grantResults) {
        MyAdActivity.showPermissionSettingsDialog(this, requestCode, permissions, grantResults);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code reaches onPermissionsDenied even when every permission was
        // granted.
        if (requestCode == 1024 || requestCode == 1025) {
            if (allPermissionsGranted(grantResults)) {
                onPermissionsGranted(requestCode, permissions);
                return;
            }
        }
        onPermissionsDenied(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The loop walks a copy so the list can be cleared afterwards; the destroy callbacks run
        // before super.onDestroy, so banners are evicted from AdHelper's cache while the activity
        // still exists.
        TTNativeExpressAd[] adArray = ads.toArray(new TTNativeExpressAd[]{});
        for (TTNativeExpressAd ad : adArray) {
            ad.destroy();
        }
        ads.clear();
        for (DestroyCallback dc : destroyCallbacks) {
            dc.onDestroy();
        }
        super.onDestroy();
    }
}

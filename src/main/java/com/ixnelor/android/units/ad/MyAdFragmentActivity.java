/*
 * FragmentActivity counterpart of MyAdActivity that holds destroy callbacks for banners and shows
 * the shared permission settings dialog when a request is not fully granted. onDestroy destroys
 * its own ads list, then runs the registered callbacks before the platform teardown.
 */
package com.ixnelor.android.units.ad;

import android.Manifest;
import android.annotation.SuppressLint;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

public class MyAdFragmentActivity extends FragmentActivity implements DestroyCallbackHolder {

    private List<DestroyCallback> destroyCallbacks = new ArrayList<>();

    private List<TTNativeExpressAd> ads = new ArrayList<>();


    @Override
    public void addDestroyCallback(DestroyCallback callback) {
        destroyCallbacks.add(callback);
    }

    @Override
    protected void onDestroy() {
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

    //权限申请的回调
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //已有权限
        if (requestCode == 1024) {
            if (MyAdActivity.allPermissionsGranted(grantResults)) {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                }
            } else {//缺少权限，弹出提示框
                MyAdActivity.showPermissionSettingsDialog(this, requestCode, permissions, grantResults);
            }
        } else if (!MyAdActivity.allPermissionsGranted(grantResults)) {//缺少权限，弹出提示框
            MyAdActivity.showPermissionSettingsDialog(this, requestCode, permissions, grantResults);
        }
    }

}

/*
 * Update prompt whose left button sends the user to an app store or download page for the newer
 * version. It reads the channel and activity from the UpdateHandler that created it, and the
 * download URL from info, the array VersionChecker produced.
 */
package com.ixnelor.android.units.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixnelor.android.units.tools.TwoButtonDialog;

class MarketRedirectDialog extends TwoButtonDialog {

    final String[] info;

    final UpdateHandler updateHandler;

    MarketRedirectDialog(UpdateHandler updateHandler, Activity activity, String title, String content, String[] info) {
        super(activity, title, content);
        this.updateHandler = updateHandler;
        this.info = info;
    }

    @Override
    protected void onLeftClick() {
        // Channels are matched by case-insensitive substring on the channel name from the
        // manifest; a null channel skips both store branches and opens info[1] directly.
        if (updateHandler.channel != null && updateHandler.channel.toLowerCase().contains("oppo")) {
            //OPPO市场
            Uri uri = Uri.parse("market://details?id=" + updateHandler.activity.getPackageName() + "&caller=" + updateHandler.activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager packageManager = updateHandler.activity.getPackageManager();
            int selected = 0;
            // Pins the intent to the first store package found installed, checking the older
            // package before the newer one; if neither is installed the intent stays unpinned and
            // any market handler may open it.
            try {
                packageManager.getApplicationInfo("com.oppo.market", 0);
                selected = 1;
            } catch (PackageManager.NameNotFoundException ex) {
                try {
                    packageManager.getApplicationInfo("com.heytap.market", 0);
                    selected = 2;
                } catch (PackageManager.NameNotFoundException ex2) {
                }
            }
            if (2 == selected) {
                intent.setPackage("com.heytap.market");
            } else if (1 == selected) {
                intent.setPackage("com.oppo.market");
            }
            try {
                updateHandler.activity.startActivity(intent);
            } catch (Exception ex) {
                // startActivity throws when no activity handles the market link, and this catch
                // then opens a fixed web page instead.
                Uri fallbackUri = Uri.parse("http://app.mi.com/details?id=com.example.android.option");
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
                updateHandler.activity.startActivity(fallbackIntent);
            }
        } else if (updateHandler.channel != null && updateHandler.channel.toLowerCase().contains("vivo")) {
            //VIVO市场
            Uri uri = Uri.parse("market://details?id=" + updateHandler.activity.getPackageName() + "&th_name=" + updateHandler.activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is pinned to a single store package, so on devices without it
            // startActivity throws and the catch opens the web fallback.
            intent.setPackage("com.bbk.appstore");
            try {
                updateHandler.activity.startActivity(intent);
            } catch (Exception ex) {
                Uri fallbackUri = Uri.parse("http://app.mi.com/details?id=com.example.android.option");
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
                updateHandler.activity.startActivity(fallbackIntent);
            }
        } else {
            // info[1] is the first part of the remote URL file, the text before any "####" title.
            updateHandler.adHelper.openUrl(updateHandler.activity, info[1]);
        }
    }

    @Override
    protected void onRightClick() {

    }
}

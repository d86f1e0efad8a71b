/*
 * Receives VersionChecker's result on the thread that called checkUpdate, compares the remote
 * version with the installed versionCode, and shows either a MarketRedirectDialog or an up-to-date
 * notice. MarketRedirectDialog reads this handler's fields to choose the store.
 */
package com.ixnelor.android.units.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ixnelor.android.units.tools.SingleButtonDialog;

class UpdateHandler extends Handler {

    final Activity activity;

    final AdHelper adHelper;

    final int versionCode;

    final String channel;

    final boolean showLatestTip;

    UpdateHandler(AdHelper adHelper, int versionCode, boolean showLatestTip, Activity activity, String channel) {
        this.adHelper = adHelper;
        this.versionCode = versionCode;
        this.showLatestTip = showLatestTip;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void handleMessage(Message msg) {
        String[] info = (String[]) msg.obj;
        // The installed versionCode is the fallback, so a blank or non-numeric remote version
        // leaves the two equal and no update is offered. For example, installed 12 and remote " 15
        // " trims to 15, and the redirect dialog appears.
        int version = versionCode;
        if (info != null) {
            try {
                if (!info[0].trim().isEmpty()) {
                    version = Integer.valueOf(info[0].trim());
                }
            } catch (Throwable ex) {
            }
        }
        if (msg.obj != null) {
            if (versionCode < version) {
                new MarketRedirectDialog(this, activity, activity.getResources().getString(2131624071), activity.getResources().getString(2131623991) + info[0] + "  " + info[2] + activity.getResources().getString(2131624063), info).show();
            } else {
                if (showLatestTip) {
                    new SingleButtonDialog(activity, activity.getResources().getString(2131624071), activity.getResources().getString(2131624137)) {
                        @Override
                        protected void onConfirm() {
                        }
                    }.show();
                }
            }
        } else {
            // A failed fetch (null obj) shows the same up-to-date notice as a current version, and
            // only when showLatestTip is set.
            if (showLatestTip) {
                new SingleButtonDialog(activity, activity.getResources().getString(2131624071), activity.getResources().getString(2131624137)) {
                    @Override
                    protected void onConfirm() {
                    }
                }.show();
            }
        }
        super.handleMessage(msg);
    }
}

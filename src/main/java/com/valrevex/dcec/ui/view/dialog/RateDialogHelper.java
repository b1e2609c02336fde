package com.valrevex.dcec.ui.view.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.AttributionPrefs;

import mobile.discount.cheep.in.free.R;

/**
 * Asks once for a store rating, from the third launch on. The helper of the latest activity is
 * kept, so with() from that activity returns the one that holds its dialog.
 */
public class RateDialogHelper {
    /**
     * Launches before the rating is asked for.
     */
    private static final int MIN_LAUNCH_COUNT = 3;

    private static RateDialogHelper instance;

    private final Activity activity;
    private AlertDialog dialog;

    private RateDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public static RateDialogHelper with(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new RateDialogHelper(activity);
        }
        return instance;
    }

    /**
     * Shows the dialog when the app has been launched often enough and it was never shown. It is
     * marked as shown when it appears, whichever button is then used.
     */
    public void checkAndShow() {
        SharedPreferences prefs = activity.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
        int launchCount = new AttributionPrefs(activity).getLaunchCount();
        if (prefs.getBoolean("rate_shown", false) || launchCount < MIN_LAUNCH_COUNT) {
            return;
        }
        prefs.edit().putBoolean("rate_shown", true).apply();
        AppLog.debug("RateDialogHelper", "show, launch count:" + launchCount);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.main_rate_title)
                .setMessage(R.string.main_rate_message)
                .setPositiveButton(R.string.main_rate_ok, (d, which) -> openStore())
                .setNegativeButton(R.string.main_rate_later, null)
                .create();
        dialog.show();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}

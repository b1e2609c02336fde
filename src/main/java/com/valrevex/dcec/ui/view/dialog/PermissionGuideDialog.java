/*
 * Builds an alert dialog whose text and Allow action depend on one check made when the dialog is
 * created. asksUsageAccess combines the static AttributionPrefs.appUsageGuideBack flag with the
 * live usage-access state. The result is captured, so Allow opens the settings screen that matches
 * the text shown, even if access changes while the dialog is open. Each path logs its own
 * Analytics events.
 */
package com.valrevex.dcec.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.peldavex.lhku.app.Analytics;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.util.PermissionUtils;

import mobile.discount.cheep.in.free.R;

/**
 * Shown when leaving the boost screen while a permission its guide flag asks for is missing.
 * Usage access is asked for first; otherwise it is notification access. Allow opens the matching
 * settings screen, Exit leaves the boost screen.
 */
public class PermissionGuideDialog extends DialogFragment {

    public static PermissionGuideDialog newInstance() {
        return new PermissionGuideDialog();
    }

    private boolean asksUsageAccess() {
        return AttributionPrefs.appUsageGuideBack && !PermissionUtils.hasUsageAccess(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Computed once per created dialog. A recreated dialog, such as after rotation, checks
        // again and may switch to the notification text.
        final boolean usageAccess = asksUsageAccess();
        if (usageAccess) {
            Analytics.logUsageGuideShown(getActivity(), "boost_back_dialog");
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(usageAccess ? R.string.boost_guide_usage_title : R.string.boost_guide_notify_title)
                .setMessage(usageAccess ? R.string.boost_guide_usage_text : R.string.boost_guide_notify_text)
                .setPositiveButton(R.string.boost_guide_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettings(usageAccess);
                    }
                })
                .setNegativeButton(R.string.boost_guide_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog can be clicked when it is no longer attached to an activity,
                        // so the activity is checked before finishing it.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .create();
    }

    private void openSettings(boolean usageAccess) {
        if (getActivity() == null) {
            return;
        }
        if (usageAccess) {
            Analytics.logUsageGuideClicked(getActivity(), "boost_back_dialog_click");
            // Opens the system list where the user grants usage access. The dialog does not wait
            // for a result.
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else {
            Analytics.logNotifySettingsOpened(getActivity(), "boost_back_dialog");
            // The notification listener settings action is given here as its string value rather
            // than as a Settings constant.
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }
}

package com.valrevex.dcec.ui.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.AttributionPrefs;

import mobile.discount.cheep.in.free.R;

/**
 * Asks to confirm turning a feature off. Shown from a fragment's child fragment manager (the
 * charging lock screen's ClockFragment) it turns the charging lock screen off; shown from an
 * activity (the boost screens) it turns auto boost off.
 */
public class DisableDialogFragment extends DialogFragment {

    public static DisableDialogFragment newInstance() {
        return new DisableDialogFragment();
    }

    private boolean isFromLockScreen() {
        return getParentFragment() != null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.disable)
                .setMessage(isFromLockScreen() ? R.string.disable_lock_text : R.string.disable_boost_text)
                .setPositiveButton(R.string.disable_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm();
                    }
                })
                .setNegativeButton(R.string.disable_cancel, null)
                .create();
    }

    private void onConfirm() {
        AttributionPrefs prefs = new AttributionPrefs(getActivity());
        if (isFromLockScreen()) {
            AppLog.debug("DisableDialog", "charging lock screen turned off");
            prefs.setChargeLockEnabled(false);
        } else {
            AppLog.debug("DisableDialog", "auto boost turned off");
            prefs.setAutoBoostEnabled(false);
        }
    }
}

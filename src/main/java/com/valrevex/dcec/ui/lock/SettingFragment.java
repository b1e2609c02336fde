/*
 * Binds two switches to AttributionPrefs flags. Each switch starts from the stored value and
 * writes back on every change, with no separate save step.
 */
package com.valrevex.dcec.ui.lock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.valrevex.dcec.db.AttributionPrefs;

import mobile.discount.cheep.in.free.R;

/**
 * Switches for the stored feature flags: auto boost and the charging screen.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_settings, container, false);
        final AttributionPrefs prefs = new AttributionPrefs(getActivity());

        CompoundButton autoBoost = view.findViewById(R.id.setting_auto_boost);
        // The stored state is applied before the listener is set, so this initial setChecked
        // writes nothing back to the prefs.
        autoBoost.setChecked(prefs.isAutoBoostEnabled());
        autoBoost.setOnCheckedChangeListener((button, checked) -> prefs.setAutoBoostEnabled(checked));

        CompoundButton chargeLock = view.findViewById(R.id.setting_charge_lock);
        chargeLock.setChecked(prefs.isChargeLockEnabled());
        // DisableDialogFragment clears the same two flags, so these switches show them only as
        // they were when the view was created.
        chargeLock.setOnCheckedChangeListener((button, checked) -> prefs.setChargeLockEnabled(checked));
        return view;
    }
}

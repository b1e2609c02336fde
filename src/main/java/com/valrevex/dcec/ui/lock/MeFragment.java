/*
 * Builds the third tab through HomeFragment.entryList with three titles and opens one activity per
 * tapped position.
 */
package com.valrevex.dcec.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.dcec.act.FXCVAActivity;
import com.valrevex.dcec.act.NYSActivity;
import com.valrevex.dcec.act.OEAIActivity;

import mobile.discount.cheep.in.free.R;

/**
 * Third tab: settings, about and the featured page.
 */
public class MeFragment extends Fragment {

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title order matches openEntry: 0 settings, 1 about, 2 featured.
        return HomeFragment.entryList(inflater, container, new String[]{
                getString(R.string.main_entry_settings),
                getString(R.string.main_entry_about),
                getString(R.string.main_entry_featured)}, (parent, v, position, id) -> openEntry(position));
    }

    private void openEntry(int position) {
        Intent intent;
        switch (position) {
            case 0:
                // Only the settings screen gets an entry_point extra from this tab.
                intent = new Intent(getActivity(), NYSActivity.class);
                intent.putExtra("entry_point", "me");
                break;
            case 1:
                intent = new Intent(getActivity(), OEAIActivity.class);
                break;
            // Position 2, the featured entry, is handled here as the default case.
            default:
                intent = new Intent(getActivity(), FXCVAActivity.class);
                break;
        }
        startActivity(intent);
    }
}

/*
 * Builds the first tab as a plain list of four feature titles and turns a tap into an activity
 * launch. entryList is the shared list builder that MeFragment and ToolsFragment also call. Each
 * tab passes its own titles and a listener that hands the tapped position to its own openEntry
 * switch. Each time the fragment resumes, it posts a ChangeColorEvent for the main screen.
 */
package com.valrevex.dcec.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrevex.dcec.act.EBPermissionGuideActivity;
import com.valrevex.dcec.act.JTDBActivity;
import com.valrevex.dcec.act.NSCActivity;
import com.valrevex.dcec.act.OGCJActivity;
import com.valrevex.dcec.act.SFBMActivity;
import com.valrevex.dcec.event.ChangeColorEvent;
import com.valrevex.dcec.util.PermissionUtils;

import mobile.discount.cheep.in.free.R;

import org.greenrobot.eventbus.EventBus;

/**
 * First tab: the phone care features, one entry each.
 */
public class HomeFragment extends Fragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title order is the position order that openEntry switches on: 0 boost, 1 clean, 2
        // cooler, 3 battery. Reordering one without the other opens the wrong screen.
        return entryList(inflater, container, new String[]{
                getString(R.string.main_entry_boost),
                getString(R.string.main_entry_clean),
                getString(R.string.main_entry_cooler),
                getString(R.string.main_entry_battery)}, (parent, v, position, id) -> openEntry(position));
    }

    /**
     * The tabs' entry list: one line per title; a tap gives the entry's position to the listener.
     */
    static View entryList(LayoutInflater inflater, ViewGroup container, String[] titles,
                          AdapterView.OnItemClickListener listener) {
        // Not attached to container here; the fragment framework adds the returned root itself.
        View view = inflater.inflate(R.layout.main_entry_list, container, false);
        ListView list = view.findViewById(R.id.entry_list);
        // Rows are built with the inflater's context, and each row shows one title through the
        // platform's single-line item layout.
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(listener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main screen takes Home's colours for its status bar and bottom bar.
        EventBus.getDefault().post(new ChangeColorEvent(getResources().getColor(R.color.ep),
                getResources().getColor(R.color.main_bottom_bar)));
    }

    private void openEntry(int position) {
        Intent intent;
        // Position 3, the battery entry, falls to default, and so would any position past the
        // titles.
        switch (position) {
            case 0:
                intent = new Intent(getActivity(), JTDBActivity.class);
                // entry_point tells the launched screen which tab opened it; the Me and Tools tabs
                // pass "me" and "tools".
                intent.putExtra("entry_point", "home");
                break;
            case 1:
                intent = new Intent(getActivity(), OGCJActivity.class);
                break;
            case 2:
                // As the main screen's "Cooler" route: without usage access the guide opens first.
                if (PermissionUtils.shouldShowUsageGuide(getActivity())) {
                    intent = new Intent(getActivity(), EBPermissionGuideActivity.class);
                    // The guide receives the feature's display name as the "feature" extra.
                    intent.putExtra("feature", getString(R.string.ct));
                } else {
                    intent = new Intent(getActivity(), NSCActivity.class);
                    intent.putExtra("entry_point", "home");
                }
                break;
            default:
                intent = new Intent(getActivity(), SFBMActivity.class);
                break;
        }
        startActivity(intent);
    }
}

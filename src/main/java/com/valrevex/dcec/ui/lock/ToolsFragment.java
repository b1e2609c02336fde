/*
 * Builds the second tab through HomeFragment.entryList and maps each tapped position to a screen.
 * Two entries start an activity with an entry_point of "tools". The app lock entry instead posts
 * an EnterAppLockEvent and starts nothing itself.
 */
package com.valrevex.dcec.ui.lock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevex.dcec.act.JNNCEActivity;
import com.valrevex.dcec.act.TTNCActivity;
import com.valrevex.dcec.act.YKAMActivity;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.event.EnterAppLockEvent;

import mobile.discount.cheep.in.free.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Second tab: notification cleaner, app lock and app manager.
 */
public class ToolsFragment extends Fragment {

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return HomeFragment.entryList(inflater, container, new String[]{
                getString(R.string.main_entry_notify_clean),
                getString(R.string.main_entry_app_lock),
                getString(R.string.main_entry_app_manager)}, (parent, v, position, id) -> openEntry(position));
    }

    private void openEntry(int position) {
        Intent intent;
        switch (position) {
            case 0:
                // As the main screen's "NotificationCleaner" route: the cleaner once it is enabled,
                // its enable screen before.
                boolean enabled = new AttributionPrefs(getActivity()).isNotificationCleanerEnabled();
                intent = new Intent(getActivity(), enabled ? TTNCActivity.class : JNNCEActivity.class);
                intent.putExtra("entry_point", "tools");
                break;
            case 1:
                // The main screen opens the app lock.
                EventBus.getDefault().post(new EnterAppLockEvent());
                // Returns early because no intent is built for this case, so the startActivity
                // after the switch is skipped.
                return;
            // Position 2, the app manager entry.
            default:
                intent = new Intent(getActivity(), YKAMActivity.class);
                intent.putExtra("entry_point", "tools");
                break;
        }
        startActivity(intent);
    }
}

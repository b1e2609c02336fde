/*
 * Shows either a permission prompt or an app list, decided once, when the view is created, by
 * PermissionUtils.hasUsageAccess. The host activity is held as a Callback from onAttach to
 * onDetach, and the prompt's button calls it. With access, loadApps joins the launcher activities
 * with a seven-day usage query and returns rows that SimpleAdapter shows as the app name over its
 * last-used text. Granting access later does not change a view that is already built; the view
 * must be created again.
 */
package com.valrevex.dcec.ui.lock;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valrevex.dcec.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobile.discount.cheep.in.free.R;

/**
 * App manager page. While usage access is missing it shows a prompt whose button asks the host
 * through Callback; with access it lists the launchable apps by when they were last used.
 */
public class UsageAccessFragment extends Fragment {

    public interface Callback {
        void requestUsagePermission();
    }

    /**
     * The window for the usage query: seven days back from the moment loadApps runs.
     */
    private static final long USAGE_PERIOD = 7 * DateUtils.DAY_IN_MILLIS;

    private Callback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback; otherwise this cast throws ClassCastException
        // when the fragment attaches.
        callback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_usage_access, container, false);
        View askView = view.findViewById(R.id.usage_ask);
        ListView appList = view.findViewById(R.id.usage_app_list);
        if (PermissionUtils.hasUsageAccess(getActivity())) {
            askView.setVisibility(View.GONE);
            appList.setVisibility(View.VISIBLE);
            appList.setAdapter(new SimpleAdapter(getActivity(), loadApps(),
                    android.R.layout.simple_list_item_2,
                    new String[]{"name", "used"},
                    new int[]{android.R.id.text1, android.R.id.text2}));
        } else {
            askView.setVisibility(View.VISIBLE);
            appList.setVisibility(View.GONE);
            view.findViewById(R.id.usage_allow).setOnClickListener(v -> {
                // Null once the fragment is detached, so a late click does nothing.
                if (callback != null) {
                    callback.requestUsagePermission();
                }
            });
        }
        return view;
    }

    /**
     * The launchable apps other than this one, most recently used first.
     */
    private List<Map<String, String>> loadApps() {
        Context context = getActivity();
        PackageManager pm = context.getPackageManager();
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Aggregated per package name, so a lookup gives one UsageStats for the whole window, or
        // null.
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(now - USAGE_PERIOD, now);

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        final Map<String, Long> lastUsed = new HashMap<>();
        List<Map<String, String>> rows = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities is listed once, under the label of the first
            // one returned, and this app itself is left out.
            if (packageName.equals(context.getPackageName()) || lastUsed.containsKey(packageName)) {
                continue;
            }
            UsageStats usage = stats.get(packageName);
            // A package with no stats in the window gets 0, which selects the never-used text and
            // sorts it last.
            long time = usage != null ? usage.getLastTimeUsed() : 0;
            lastUsed.put(packageName, time);

            Map<String, String> row = new HashMap<>();
            row.put("package", packageName);
            row.put("name", info.loadLabel(pm).toString());
            row.put("used", time > 0
                    ? getString(R.string.main_last_used, DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS))
                    : getString(R.string.main_never_used));
            rows.add(row);
        }
        // Sorts by last use, newest first: times 5000, 1000 and 0 come out in that order. Every
        // row's package is in lastUsed, because the loop adds both together.
        Collections.sort(rows, (a, b) -> Long.compare(lastUsed.get(b.get("package")), lastUsed.get(a.get("package"))));
        return rows;
    }
}

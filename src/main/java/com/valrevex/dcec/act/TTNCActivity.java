/*
 * Builds one text line per stored app, with its name and cleaned count, and shows the lines in a
 * plain list. The apps are read once, when the screen is created, so counts that change later show
 * only when the screen is opened again.
 */
package com.valrevex.dcec.act;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrevex.dcec.db.mod.notifi.NotifiAppManager;
import com.valrevex.dcec.db.mod.notifi.SCNotifiAppInfo;

import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

/**
 * Notification cleaner screen: lists the apps stored by NotifiAppManager by name, each with
 * the number of its notifications cleaned.
 */
public class TTNCActivity extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.notify_clean_apps;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar(R.string.notify_clean_title);

        List<String> names = new ArrayList<String>();
        for (SCNotifiAppInfo app : new NotifiAppManager(this).getApps()) {
            names.add(getString(R.string.notify_clean_count, app.getAppName(), app.getCleaned()));
        }
        ListView listView = findViewById(R.id.notify_clean_list);
        // With the empty view set, the list shows notify_clean_empty instead of a blank area
        // whenever there are no apps.
        listView.setEmptyView(findViewById(R.id.notify_clean_empty));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}

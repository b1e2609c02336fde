package com.valrevex.dcec.act;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevex.dcec.db.mod.BoostAppSaver;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

/**
 * Battery saver result, opened by AutoSaverReceiver: the running apps it found, by name, and
 * their saving score.
 */
public class ABSDActivity extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.absd_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        List<RunningAppInfo> apps = BoostAppSaver.getSaverApps();
        List<String> names = new ArrayList<>();
        for (RunningAppInfo app : apps) {
            names.add(app.appName);
        }

        TextView appsView = (TextView) findViewById(R.id.absd_apps);
        appsView.setText(getString(R.string.absd_apps, apps.size()));
        TextView savingView = (TextView) findViewById(R.id.absd_saving);
        savingView.setText(getString(R.string.absd_saving, BoostAppSaver.getSaving()));

        ListView listView = (ListView) findViewById(R.id.absd_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        findViewById(R.id.absd_close).setOnClickListener(v -> finish());
    }
}

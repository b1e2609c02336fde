package com.valrevex.dcec.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevex.dcec.db.mod.BoostAppSaver;
import com.valrevex.dcec.db.mod.mm.BoostScanner;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

/**
 * Battery saver result, opened by AutoSaverReceiver: the running apps it found, by name, and
 * their saving score, with a button that stops them.
 */
public class ABSDActivity extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.absd_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        showSaverApps();
        findViewById(R.id.absd_close).setOnClickListener(v -> finish());
    }

    /**
     * Shows BoostAppSaver's apps and score in the absd_apps views. The stop button has
     * BoostScanner stop every app, then tells how many were stopped.
     */
    protected void showSaverApps() {
        final List<RunningAppInfo> apps = BoostAppSaver.getSaverApps();
        List<String> names = new ArrayList<>();
        for (RunningAppInfo app : apps) {
            names.add(app.appName);
            app.selected = true;
        }

        final TextView appsView = findViewById(R.id.absd_apps);
        appsView.setText(getString(R.string.absd_apps, apps.size()));
        TextView savingView = findViewById(R.id.absd_saving);
        savingView.setText(getString(R.string.absd_saving, BoostAppSaver.getSaving()));

        ListView listView = findViewById(R.id.absd_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        final View stopButton = findViewById(R.id.absd_stop);
        stopButton.setVisibility(View.VISIBLE);
        stopButton.setOnClickListener(v -> {
            stopButton.setVisibility(View.GONE);
            // 4 comes per stopped app, 5 at the end
            BoostScanner.INSTANCE.boost(apps, new Handler(Looper.getMainLooper()) {
                private int stopped;

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 4) {
                        stopped++;
                    } else if (msg.what == 5) {
                        appsView.setText(getString(R.string.absd_stopped, stopped));
                    }
                }
            });
        });
    }
}

// Stand-in for the app-lock module's main screen; here it shows the lock's state and the locked apps, which nothing here chooses. A real app lock would outgrow all of the app's calls (see README).
package com.gepx.bmns.app.act;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gepx.bmns.app.data.LockPrefs;
import com.gepx.bmns.db.LockDatabase;
import com.valrevex.dcec.act.BActivity;

import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

/**
 * The app lock's main screen: whether the lock is on, and the locked apps by name.
 */
public class FZLockMasterActivity extends BActivity {

    /**
     * Labels of the locked apps; a package whose label can't be read shows its package name.
     */
    private List<String> loadLockedLabels() {
        PackageManager packageManager = getPackageManager();
        List<String> labels = new ArrayList<>();
        for (String packageName : LockDatabase.getLockedPackages()) {
            try {
                labels.add(packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(packageName, 0)).toString());
            } catch (PackageManager.NameNotFoundException e) {
                labels.add(packageName);
            }
        }
        return labels;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lock_master_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar(R.string.lock_master_title);

        TextView stateView = findViewById(R.id.lock_master_state);
        stateView.setText(LockPrefs.getInstance().getBoolean("app_lock_state", false)
                ? R.string.lock_state_on : R.string.lock_state_off);

        ListView listView = findViewById(R.id.lock_master_list);
        listView.setEmptyView(findViewById(R.id.lock_master_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, loadLockedLabels()));
    }
}

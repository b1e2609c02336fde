// Stand-in for the app-lock module's lock screen; here it shows the named app and closes, with no password. A real app lock would outgrow all of the app's calls (see README).
package com.gepx.bmns.app.act;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.gepx.bmns.app.data.LockConfig;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.act.BActivity;

import mobile.discount.cheep.in.free.R;

/**
 * Lock screen for the app named by the "lock_package_name" extra. "lock_from" says who opened it:
 * when the lock master service opened it over a locked app, closing goes to the home screen
 * instead of back to that app.
 */
public class NXLockDeleteSelfPwdActivity extends BActivity {
    private static final String logTag = "NXLockDeleteSelfPwdActivity";

    private String lockFrom;

    private void close() {
        if ("lock_from_lock_master_service".equals(lockFrom)) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lock_delete_self_pwd_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        String packageName = getIntent().getStringExtra("lock_package_name");
        lockFrom = getIntent().getStringExtra("lock_from");
        AppLog.debug(logTag, "lock_package_name: " + packageName + ", lock_from: " + lockFrom);

        ImageView iconView = findViewById(R.id.lock_app_icon);
        TextView nameView = findViewById(R.id.lock_app_name);
        PackageManager packageManager = getPackageManager();
        CharSequence label;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            iconView.setImageDrawable(packageManager.getApplicationIcon(info));
            label = packageManager.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            // The lock module's own package is not an installed app: this app's lock is shown.
            iconView.setImageResource(LockConfig.iconResId);
            label = getApplicationInfo().loadLabel(packageManager);
        }
        nameView.setText(getString(R.string.lock_app_locked, label));

        findViewById(R.id.lock_close).setOnClickListener(v -> close());
    }

    @Override
    public void onBackPressed() {
        close();
    }
}

package com.valrevex.dcec.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import mobile.discount.cheep.in.free.R;

/**
 * Base of the app's screens: sets the layout from getLayoutId, then calls initViews.
 */
public abstract class BActivity extends AppCompatActivity {
    protected boolean destroyed;

    /**
     * Message 0 shows the usage-access guide and 3 the notification-access guide over the settings
     * screen that was just opened. It is kept after the activity finishes, so a guide still shows.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(getApplicationContext(), R.string.usage_access_guide, Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(getApplicationContext(), R.string.notification_access_guide, Toast.LENGTH_LONG).show();
            }
        }
    };

    protected abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews(savedInstanceState);
    }

    /**
     * Sets the layout's Toolbar R.id.pe as the action bar, with this title and an up button.
     */
    protected void initToolbar(int titleId) {
        setSupportActionBar(findViewById(R.id.pe));
        getSupportActionBar().setTitle(titleId);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up finishes the screen unless it is already closing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && !isFinishing() && !destroyed) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}

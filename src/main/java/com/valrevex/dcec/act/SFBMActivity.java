package com.valrevex.dcec.act;

import android.os.Bundle;

import mobile.discount.cheep.in.free.R;

/**
 * Battery saver screen.
 */
public class SFBMActivity extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_battery;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar(R.string.main_battery_title);
    }
}

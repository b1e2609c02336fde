package com.valrevex.dcec.act;

import android.os.Bundle;

import mobile.discount.cheep.in.free.R;

/**
 * Junk clean screen.
 */
public class OGCJActivity extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_clean;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar(R.string.main_clean_title);
    }
}

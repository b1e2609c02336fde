package com.valrevex.dcec.act;

import android.os.Bundle;

import mobile.discount.cheep.in.free.R;

/**
 * Privacy policy screen: the policy text under its title.
 */
public class SXPIActivity extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_privacy;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar(R.string.k0);
    }
}

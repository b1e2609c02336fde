package com.valrevex.dcec.ui.lock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobile.discount.cheep.in.free.R;

/**
 * End of the boost when the phone was boosted less than 3 minutes before: says it is already at
 * its best.
 */
public class BoostFragment extends Fragment {

    public static BoostFragment newInstance() {
        return new BoostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boost_fragment, container, false);
    }
}

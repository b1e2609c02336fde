/*
 * Runs the lock screen shown while the phone charges, on top of the keyguard. It is built as a
 * two-page ViewPager. The activity never finishes itself on the swipe: it only posts the event,
 * and closing depends on ClockFragment receiving it.
 */
package com.valrevex.dcec.act;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.valrevex.dcec.event.HideSmartLockEv;
import com.valrevex.dcec.ui.lock.ClockFragment;

import mobile.discount.cheep.in.free.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The charging lock screen, shown over the keyguard. Page 0 is the clock; sliding to the empty
 * page 1 posts HideSmartLockEv, on which ClockFragment finishes this activity.
 */
public class ChargeLockActivity extends BActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.charge_lock_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // setShowWhenLocked exists only from API 27 (O_MR1), so earlier versions get the same
        // effect from the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        ViewPager viewPager = findViewById(R.id.charge_lock_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // The pager asks for a page only when it has no fragment for that position. Page 1
                // is a blank Fragment that exists only so there is a page to swipe to.
                return position == 0 ? ClockFragment.newInstance() : new Fragment();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Posts every time page 1 becomes selected. Returning to page 0 posts nothing.
                if (position == 1) {
                    EventBus.getDefault().post(new HideSmartLockEv());
                }
            }
        });
    }
}

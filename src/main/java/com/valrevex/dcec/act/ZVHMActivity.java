/*
 * Hosts the app's three-page main screen and sends deep-link style requests on to feature screens.
 * initViews wires a ViewPager of Home, Tools and Me fragments to a BottomNavigationBar in both
 * directions and shows a badge on the second tab until it is first opened. It then may show the
 * rate dialog and request a launcher shortcut. onCreate registers with EventBus before the
 * superclass runs, and onDestroy unregisters, so the three onEvent handlers can recolour the bars,
 * open the app-lock screens and feed battery state while the activity exists. routeIntent reads
 * the "intent_goto" extra from the first launch intent and from every later intent delivered
 * through onNewIntent.
 */
package com.valrevex.dcec.act;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.antidetect.core.AntiDetector;
import com.gepx.bmns.app.act.FZLockMasterActivity;
import com.gepx.bmns.app.act.NXLockDeleteSelfPwdActivity;
import com.gepx.bmns.app.data.LockPrefs;
import com.peldavex.lhku.track.Tracker;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.event.ScreenStateEvent;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;
import com.valrevex.dcec.event.ChangeColorEvent;
import com.valrevex.dcec.event.EnterAppLockEvent;
import com.valrevex.dcec.util.AppIconUtil;
import com.valrevex.dcec.util.PermissionUtils;
import com.valrevex.dcec.util.StateUtil;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.BatteryModule;
import com.valrevex.dcec.db.mod.StateMonitor;
import com.valrevex.dcec.ui.lock.HomeFragment;
import com.valrevex.dcec.ui.lock.MeFragment;
import com.valrevex.dcec.ui.lock.ToolsFragment;
import com.valrevex.dcec.ui.view.dialog.RateDialogHelper;
import com.valrevex.dcec.ui.view.widgets.BottomNavigationBar;

import mobile.discount.cheep.in.free.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZVHMActivity extends BActivity {

    private ViewPager viewPager;
    private BottomNavigationBar bottomNavigationBar;
    private boolean isInitialized = false;

    @Override
    protected int getLayoutId() {
        return R.layout.s;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.qs);
        // Read here only for the initial badge flag and for deciding whether to add the visit
        // listener; the listener itself writes through a fresh instance.
        AttributionPrefs prefs = new AttributionPrefs(this);

        FirebaseManager.MessagingServiceBuilder.attach(getClass());
        FirebaseManager.MessagingServiceBuilder.subscribeToTopic("news");

        // The detection result is only logged; nothing in this activity depends on it.
        AntiDetector.getInstance().check(new AntiDetector.Callback() {
            @Override
            public void onResult(boolean isDetected) {
                AppLog.debug("ZVHMActivity", "AntiDetector: " + isDetected);
            }
        });


        bottomNavigationBar = this.findViewById(R.id.cg);
        bottomNavigationBar.setVisibility(View.VISIBLE);
        // Pages are built on demand by position. getCount of 3 limits getItem to positions 0 to 2,
        // so the pager never reaches its null return.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return HomeFragment.newInstance();
                } else if (position == 1) {
                    return ToolsFragment.newInstance();
                } else if (position == 2) {
                    return MeFragment.newInstance();
                }
                return null;
            }
        });
        // A limit of 3 is at least the page count minus one, so all three fragments stay attached
        // once created and switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        // Tab taps drive the pager with smooth scrolling, and the bar is also added as a
        // page-change listener below, so swipes update the selected tab; together the two links
        // keep bar and pager in step.
        bottomNavigationBar
                .setOnItemSelectedListener(item -> viewPager.setCurrentItem(item, true));
        // Three parallel arrays with one entry per tab in page order: two icon sets, then the
        // badge flags, where only the second tab can carry a badge and only while it has never
        // been opened.
        bottomNavigationBar
                .initItems(new int[]{R.mipmap.bt, R.mipmap.bx, R.mipmap.bv}
                        ,
                        new int[]{R.mipmap.bu, R.mipmap.by, R.mipmap.bw},
                        new boolean[]{false, !prefs.isSecondTabVisited(), false});

        viewPager.addOnPageChangeListener(bottomNavigationBar);
        // The visit listener is added only while the flag is unset, so later launches skip it.
        // Selecting page 1 stores the flag and clears the badge; selecting it again in the same
        // session just repeats both writes.
        if (!prefs.isSecondTabVisited()) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 1) {
                        new AttributionPrefs(ZVHMActivity.this).setSecondTabVisited(true);
                        bottomNavigationBar.setBadge(position, false);
                    }
                }
            });
        }

        // Restores the tab saved by onSaveInstanceState under the same key, falling back to the
        // first tab.
        if (savedInstanceState != null) {
            int selectedItem = savedInstanceState.getInt("selected_fragment_item", 0);
            bottomNavigationBar.setSelectedItem(selectedItem);
        }


        // RateDialogHelper keeps the dialog it shows, which onDestroy later looks up and
        // dismisses.
        RateDialogHelper.with(this).checkAndShow();
        createShortcut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one routeIntent uses when it opens the usage-access settings
        // screen. The permission is re-checked directly rather than trusting resultCode.
        if (requestCode == 1) {
            if (PermissionUtils.hasUsageAccess(this)) {
                AppLog.debug("ZVHMActivity", "onActivityResult----usage permission grant");
                Tracker.logUsagePermissionGranted(this);
            } else
                AppLog.debug("ZVHMActivity", "onActivityResult----usage permission deny");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before super.onCreate, so events posted while the superclass builds
        // the activity already reach this instance.
        prepareLaunch();
        EventBus.getDefault().register(this);

        initBeforeCreate();



        // The refresh is skipped when getInstance returns null.
        if (BatteryModule.getInstance() != null) {
            BatteryModule.getInstance().refresh();
        }
        super.onCreate(savedInstanceState);
        // Routing runs after super.onCreate so the activity is fully created before it starts
        // another one. A recreated activity has routed its intent already.
        if (savedInstanceState == null) {
            routeIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no handler runs for a destroyed activity.
        EventBus.getDefault().unregister(this);

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        AlertDialog rateDialog = RateDialogHelper.with(this).getDialog();
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeColorEvent changeColorEvent) {
        AppLog.debug("ZVHMActivity", "changeColor" + changeColorEvent.statusBarColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0以上修改StatusBar颜色
            Window window = this.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(changeColorEvent.statusBarColor);
            }
        }

        // bottomNavigationBar is only assigned in initViews, so this check covers an event that
        // arrives before that has run.
        if (bottomNavigationBar != null) {
            bottomNavigationBar.setBackgroundColor(changeColorEvent.bottomBarColor);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EnterAppLockEvent enterAppLockEv) {
        AppLog.debug("ZVHMActivity", "EnterAppLockEv: enterAppLock" + enterAppLockEv);
        Tracker.logEvent("click_app_lock");
        // The "is_lock" preference defaults to true, so with no stored value the tap opens the
        // main lock screen.
        openLockScreen(LockPrefs.getInstance().getBoolean("is_lock", true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateMonitor.StateEvent state) {
        int type = StateUtil.convert(state.value);
        if (BatteryModule.getInstance() != null) {
            BatteryModule.getInstance().update(type);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. Every delivered intent is
        // routed here, with no saved-state check.
        setIntent(intent);
        routeIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key matches the one read back in initViews.
        outState.putInt("selected_fragment_item", bottomNavigationBar.getSelectedItemIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop post mirror-image notifications: the same message code with an
        // ON_START or ON_STOP action, and ScreenStateEvent values 4096 and 4097 respectively.
        Message message = Message.obtain();
        message.what = 2457;
        message.obj = new Intent("android.intent.action.ON_START");
        AsyncUtils.notifyTargets(message);


        EventBus.getDefault().post(new ScreenStateEvent(4096));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Message message = Message.obtain();
        message.what = 2457;
        message.obj = new Intent("android.intent.action.ON_STOP");
        AsyncUtils.notifyTargets(message);
        EventBus.getDefault().post(new ScreenStateEvent(4097));
    }


    private void routeIntent(Intent intent) {
        // goTo stays null without the extra, and TextUtils.isEmpty also rejects an empty string,
        // so such intents start nothing.
        String goTo = null;
        if (intent.hasExtra("intent_goto")) {
            // app主页跳转
            goTo = intent.getStringExtra("intent_goto");
            AppLog.debug("ZVHMActivity", "check go to:" + goTo);
        }

        if (TextUtils.isEmpty(goTo)) {
            return;
        }


        // Names compare case-insensitively, so "clean" and "CLEAN" both reach OGCJActivity. Most
        // branches retarget the received intent with setClass and keep its extras for the target
        // screen; the two branches that build new intents return early.
        if (goTo.equalsIgnoreCase("Boost")) {
            intent.setClass(this, JTDBActivity.class);
        } else if (goTo.equalsIgnoreCase("Clean")) {
            intent.setClass(this, OGCJActivity.class);
        } else if (goTo.equalsIgnoreCase("Cooler")) {
            // When the guide is needed, it receives the feature name as its "feature" extra and
            // the cooler screen is not opened.
            if ((PermissionUtils.shouldShowUsageGuide(this))) { // 缺权限
                intent = new Intent(this, EBPermissionGuideActivity.class);
                intent.putExtra("feature", getString(R.string.ct));
                startActivity(intent);
                return;
            }
            intent.setClass(this, NSCActivity.class);
        } else if (goTo.equalsIgnoreCase("BatterySaver")) {
            intent.setClass(this, SFBMActivity.class);
        } else if (goTo.equalsIgnoreCase("NotificationCleaner")) {
            // The stored notification-cleaner flag picks TTNCActivity when set and JNNCEActivity
            // otherwise.
            Class<?> clazz = new AttributionPrefs(this).isNotificationCleanerEnabled() ? TTNCActivity.class : JNNCEActivity.class;
            intent.setClass(this, clazz);
        } else if (goTo.equalsIgnoreCase("Setting")) {
            intent.setClass(this, NYSActivity.class);
        } else if (goTo.equalsIgnoreCase("TPAppUsgGuideActivity")) {
            // 授权
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // Request code 1 ties this launch to onActivityResult. The inherited handler gets
            // message 0 after 1000 ms, and any pending one is removed first, so repeated requests
            // leave a single message queued.
            startActivityForResult(intent, 1);
            if (handler != null) {
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            Tracker.logUsageSettingsOpened(this);
            return;
        }
        startActivity(intent);
    }

    private void prepareLaunch() {
    }

    /**
     * Colours the status bar before the window is set up, as the guide screens do; Home's
     * ChangeColorEvent recolours it later.
     */
    private void initBeforeCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.ep));
        }
    }


    /**
     * True opens FZLockMasterActivity with no extras. False opens NXLockDeleteSelfPwdActivity with
     * the locked package name and an origin tag.
     */
    private void openLockScreen(boolean isAppLock) {
        Intent intent;
        if (isAppLock) {
            intent = new Intent(this, FZLockMasterActivity.class);
        } else {
            intent = new Intent(this, NXLockDeleteSelfPwdActivity.class);
            intent.putExtra("lock_package_name", "com.gepx.bmns");
            intent.putExtra("lock_from",
                    "lock_from_lock_main_activity");
        }
        startActivity(intent);
    }


    private void createShortcut() {
        AttributionPrefs prefs = new AttributionPrefs(this);

        // The created flag is stored before the broadcast, so the install request is sent at most
        // once while the flag stays set, whatever the launcher does with it.
        if (prefs.isShortcutAllowed() && !prefs.isShortcutCreated()) {
            prefs.setShortcutCreated(true);

            // 1.Make intent
            Intent shortcutIntent = new Intent();
            // The shortcut targets an activity alias by class name. NEW_TASK and CLEAR_TOP start
            // it in its own task and clear activities above an existing instance.
            ComponentName comp = new ComponentName(getPackageName(), "mobile.discount.cheep.in.free.alias.SplashActivityTwo");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            shortcutIntent.setComponent(comp);


            // 2.Creating shotcut intent
            Intent addShortcutIntent = new Intent();
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.jf));
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.mipmap.ci));
            // Launchers that handle the legacy INSTALL_SHORTCUT broadcast read the name, icon and
            // target intent; "duplicate" set to false asks them not to add a second copy.
            addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortcutIntent.putExtra("duplicate", false);
            AppLog.debug("ZVHMActivity", "addShortcut");
            this.sendBroadcast(addShortcutIntent);
        }

        // Runs on every call, whatever the preference state.
        AppIconUtil.addShortcut(this, "ZVHMActivity");
    }
}

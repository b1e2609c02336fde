/*
 * Finds junk under external storage from the cleaner's rule stores, lists it with sizes, and
 * deletes it on request. initViews runs scan and the size sums on a background thread and posts
 * only the finished list and text to the main thread. scan fills the junks map and clean later
 * walks that same map. So the map must be filled before Clean is offered, and Clean is only shown
 * when the scan found something.
 */
package com.valrevex.dcec.act;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.FileUtils;
import com.valrevex.dcec.db.mod.CleanCacheStore;
import com.valrevex.dcec.db.mod.CleanRuleStore;
import com.valrevex.dcec.db.mod.junkclean.type.AppCache;
import com.valrevex.dcec.db.mod.junkclean.type.ResidualJunk;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobile.discount.cheep.in.free.R;

/**
 * Junk clean screen: scans off the main thread the junk the loaded rules name under external
 * storage, lists it with its size and total, and deletes it on Clean.
 */
public class OGCJActivity extends BActivity {
    /** The junk found: each existing path with the name shown for it. */
    private final Map<String, String> junks = new LinkedHashMap<>();
    private TextView totalText;
    private View cleanButton;
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.main_clean;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar(R.string.main_clean_title);
        totalText = findViewById(R.id.clean_total);
        cleanButton = findViewById(R.id.clean_button);
        cleanButton.setOnClickListener(v -> clean());
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.clean_list)).setAdapter(adapter);
        // Both scanning and measuring sizes touch the disk, so they run off the main thread. Views
        // change only inside the block posted back to the main thread.
        AsyncUtils.execute(() -> {
            scan();
            List<String> items = new ArrayList<>();
            long total = 0;
            for (Map.Entry<String, String> junk : junks.entrySet()) {
                long size = FileUtils.getPathSize(junk.getKey());
                total += size;
                items.add(junk.getValue() + "  " + FileUtils.formatFileSize(size));
            }
            // With nothing found the none text shows. Otherwise the sizes are summed, e.g. paths
            // of 1 MB and 3 MB give a total formatted from 4 MB.
            String text = items.isEmpty() ? getString(R.string.main_clean_none)
                    : getString(R.string.main_clean_total, FileUtils.formatFileSize(total));
            AsyncUtils.postToMain(() -> {
                adapter.addAll(items);
                totalText.setText(text);
                // Hiding Clean when the list is empty means clean is never started from this
                // screen with an empty map.
                cleanButton.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            });
        });
    }

    /**
     * Fills junks from the rules, whose paths are relative to external storage. The rules are
     * loaded first if app start has not done it yet; the app caches are loaded again each time, as
     * apps may have been installed since.
     */
    private void scan() {
        CleanRuleStore rules = CleanRuleStore.getInstance();
        // A null residual junk list means the rules are not loaded yet. The loop over it further
        // down has no null check, so it relies on load having set it.
        if (rules.getResidualJunks() == null) {
            rules.load();
        }
        CleanCacheStore.getInstance().load();
        File root = Environment.getExternalStorageDirectory();
        Map<String, AppCache> caches = CleanCacheStore.getInstance().getAppCaches();
        if (caches != null) {
            for (AppCache cache : caches.values()) {
                for (String path : cache.cachePaths) {
                    // A hasReg path holds one regular expression per folder level and is matched
                    // level by level, e.g. "a/cache.*" splits to ["a", "cache.*"], matching
                    // children of root named a, then their children matching cache.*. Other paths
                    // are taken literally.
                    if (cache.hasReg) {
                        find(root, path.split("/"), 0, cache.appName);
                    } else {
                        add(new File(root, path), cache.appName);
                    }
                }
            }
        }
        Set<String> installed = new HashSet<>();
        for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
            installed.add(info.packageName);
        }
        for (ResidualJunk junk : rules.getResidualJunks()) {
            // Residual junk is kept only when none of its packages is installed, that is, when
            // every app that could own it is gone.
            if (Collections.disjoint(junk.pkgNames, installed)) {
                add(new File(root, junk.path), junk.appName);
            }
        }
        if (rules.getAdCaches() != null) {
            for (Map.Entry<String, String> ad : rules.getAdCaches().entrySet()) {
                add(new File(root, ad.getKey()), ad.getValue());
            }
        }
        if (rules.getApkPaths() != null) {
            for (String path : rules.getApkPaths()) {
                File[] files = new File(root, path).listFiles();
                // listFiles returns null for a missing or unreadable folder, which ends this loop
                // at once.
                for (int i = 0; files != null && i < files.length; i++) {
                    // Only .apk files directly inside the folder count; subfolders are not
                    // searched.
                    if (files[i].isFile() && files[i].getName().endsWith(".apk")) {
                        add(files[i], files[i].getName());
                    }
                }
            }
        }
        // A path inside another found one is counted and deleted with it.
        for (Iterator<String> it = junks.keySet().iterator(); it.hasNext(); ) {
            String path = it.next();
            for (String other : junks.keySet()) {
                // Appending the separator keeps a sibling such as /a/bc from counting as inside
                // /a/b. A path never matches itself, since no path starts with itself plus a
                // separator.
                if (path.startsWith(other + File.separator)) {
                    // Removing through the iterator lets the outer loop go on safely while the
                    // inner loop reads the same key set.
                    it.remove();
                    break;
                }
            }
        }
    }

    /** Adds the folders under dir whose names match the regular expressions of segments from i on. */
    private void find(File dir, String[] segments, int i, String name) {
        // Every segment has matched, so dir itself is the junk.
        if (i == segments.length) {
            add(dir, name);
            return;
        }
        File[] children = dir.listFiles();
        for (int j = 0; children != null && j < children.length; j++) {
            // matches needs the whole name to fit the expression, not just a part of it.
            if (children[j].getName().matches(segments[i])) {
                find(children[j], segments, i + 1, name);
            }
        }
    }

    private void add(File file, String name) {
        // Missing files are never recorded. A path found twice keeps one entry, with the later
        // name.
        if (file.exists()) {
            junks.put(file.getPath(), name);
        }
    }

    private void clean() {
        // Hidden before the work starts, so a second tap cannot start a second deletion pass.
        cleanButton.setVisibility(View.GONE);
        adapter.clear();
        AsyncUtils.execute(() -> {
            long freed = 0;
            for (String path : junks.keySet()) {
                // The size is measured before deletion and added only when deletePath reports
                // success, so a failed delete adds nothing to the freed total.
                long size = FileUtils.getPathSize(path);
                if (FileUtils.deletePath(path)) {
                    freed += size;
                }
            }
            String text = getString(R.string.main_clean_freed, FileUtils.formatFileSize(freed));
            AsyncUtils.postToMain(() -> totalText.setText(text));
        });
    }
}

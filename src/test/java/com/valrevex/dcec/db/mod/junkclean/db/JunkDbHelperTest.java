package com.valrevex.dcec.db.mod.junkclean.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.valrevex.dcec.db.mod.junkclean.type.AppCache;
import com.valrevex.dcec.db.mod.junkclean.type.ResidualJunk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JunkDbHelperTest {
    private static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void shippedRulesAreExtractedAndQueried() {
        Application app = RuntimeEnvironment.getApplication();
        JunkDbHelper helper = new JunkDbHelper(app);
        assertTrue(app.getDatabasePath("junks.db").exists());

        List<ResidualJunk> first = helper.queryResidualJunks(0, 2);
        assertEquals(2, first.size());
        assertEquals(Arrays.asList("com.UCMobile.intl", "com.uc.browser.en"), first.get(1).pkgNames);
        List<ResidualJunk> rest = helper.queryResidualJunks(2, 10);
        assertEquals(2, rest.size());
        assertEquals("Telegram", rest.get(1).appName);
        assertNull(helper.queryResidualJunks(4, 10));

        Map<String, String> ads = helper.queryAdCaches();
        assertEquals(4, ads.size());
        assertEquals("Vungle", ads.get(".vungle"));
        assertEquals(4, helper.queryApkPaths().size());

        Map<String, AppCache> caches = helper.queryAppCaches(Arrays.asList(pkg("com.tencent.mm"), pkg("com.whatsapp")));
        assertEquals(2, caches.size());
        assertTrue(caches.get("com.tencent.mm").hasReg);
        assertEquals(2, caches.get("com.tencent.mm").cachePaths.size());
        assertFalse(caches.get("com.whatsapp").hasReg);
        assertEquals(3, caches.get("com.whatsapp").cachePaths.size());
        assertNull(helper.queryAppCaches(Collections.singletonList(pkg("com.example.none"))));
    }
}

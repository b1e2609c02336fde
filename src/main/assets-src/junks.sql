-- Source of src/main/assets/junks.7z (junks.db, read by JunkDbHelper). Rebuild from the project root:
--   rm -f /tmp/junks.db src/main/assets/junks.7z && sqlite3 /tmp/junks.db < src/main/assets-src/junks.sql
--   7z a -m0=Deflate -mhc=off src/main/assets/junks.7z /tmp/junks.db
-- Deflate with uncompressed headers; commons-compress's 7z reader also needs org.tukaani:xz on the class path.
-- Paths are relative to external storage; pkg_names and app_cache_path are JSON arrays of strings.
PRAGMA user_version = 1;

CREATE TABLE app_cache(id INTEGER PRIMARY KEY,app_name TEXT,pkg_name TEXT,has_reg INTEGER,app_cache_path TEXT);
CREATE TABLE residual_junks(id INTEGER PRIMARY KEY,app_name TEXT,pkg_names TEXT,residual_junk_path TEXT);
CREATE TABLE ad_cache(id INTEGER PRIMARY KEY,ad_name TEXT,ad_path TEXT);
CREATE TABLE apk(id INTEGER PRIMARY KEY,apk_path TEXT);

INSERT INTO app_cache(app_name, pkg_name, has_reg, app_cache_path) VALUES
    ('WhatsApp', 'com.whatsapp', 0, '["WhatsApp/.Shared","WhatsApp/.trash","WhatsApp/Media/.Statuses"]'),
    ('Facebook', 'com.facebook.katana', 0, '["Android/data/com.facebook.katana/cache"]'),
    ('Instagram', 'com.instagram.android', 0, '["Android/data/com.instagram.android/cache"]'),
    ('WeChat', 'com.tencent.mm', 1, '["tencent/MicroMsg/[0-9a-f]{32}/image2","tencent/MicroMsg/[0-9a-f]{32}/video"]'),
    ('Chrome', 'com.android.chrome', 0, '["Android/data/com.android.chrome/cache"]');

INSERT INTO residual_junks(app_name, pkg_names, residual_junk_path) VALUES
    ('WeChat', '["com.tencent.mm"]', 'tencent/MicroMsg'),
    ('UC Browser', '["com.UCMobile.intl","com.uc.browser.en"]', 'UCDownloads'),
    ('SHAREit', '["com.lenovo.anyshare.gps"]', 'SHAREit'),
    ('Telegram', '["org.telegram.messenger"]', 'Telegram');

INSERT INTO ad_cache(ad_name, ad_path) VALUES
    ('Baidu Ads', 'baidu/ad'),
    ('Tencent Ads', 'tencent/ams'),
    ('Vungle', '.vungle'),
    ('MoPub', 'mopub');

INSERT INTO apk(apk_path) VALUES
    ('Download'),
    ('bluetooth'),
    ('UCDownloads'),
    ('WhatsApp/Media/WhatsApp Documents');

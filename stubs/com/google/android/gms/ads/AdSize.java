// Stand-in for Google Mobile Ads' AdSize (obfuscated constants a..g kept).
package com.google.android.gms.ads;

/**
 * Banner sizes in dp: banner, full banner, large banner, leaderboard, medium rectangle,
 * wide skyscraper, smart banner (full width).
 */
public class AdSize {
    public static final AdSize a = new AdSize(320, 50);
    public static final AdSize b = new AdSize(468, 60);
    public static final AdSize c = new AdSize(320, 100);
    public static final AdSize d = new AdSize(728, 90);
    public static final AdSize e = new AdSize(300, 250);
    public static final AdSize f = new AdSize(160, 600);
    public static final AdSize g = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

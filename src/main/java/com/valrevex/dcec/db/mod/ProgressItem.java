package com.valrevex.dcec.db.mod;

/**
 * An installed app in the battery saver's list, with how much it drains the battery. Ignored
 * apps are never stopped by the saver.
 */
public class ProgressItem {
    public boolean ignored;

    private final String packageName;
    private final int drainWeight;

    public ProgressItem(String packageName, int drainWeight, boolean ignored) {
        this.packageName = packageName;
        this.drainWeight = drainWeight;
        this.ignored = ignored;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getDrainWeight() {
        return drainWeight;
    }
}

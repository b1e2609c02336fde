package com.valrevex.dcec.event;

/**
 * Asks the main screen to recolour its status bar and bottom bar.
 */
public class ChangeColorEvent {
    public final int statusBarColor;
    public final int bottomBarColor;

    public ChangeColorEvent(int statusBarColor, int bottomBarColor) {
        this.statusBarColor = statusBarColor;
        this.bottomBarColor = bottomBarColor;
    }
}

package com.peldavex.lhku.util.event;

/**
 * Screen and main-screen state: 4096 main screen started, 4097 stopped, 4098 screen on, 4099
 * screen off.
 */
public class ScreenStateEvent {
    public final int state;

    public ScreenStateEvent(int state) {
        this.state = state;
    }
}

package com.valrevex.dcec.event;

/**
 * The colour the cooler screen has reached while cooling down.
 */
public class CoolingDownEvent {
    public final int color;

    public CoolingDownEvent(int color) {
        this.color = color;
    }
}

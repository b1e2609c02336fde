package com.valrevex.dcec.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * An icon that is on (full alpha), off (dimmed) or blinking between the two.
 */
public class BlinkImageView extends ImageView {
    private static final float OFF_ALPHA = 0.3f;

    public BlinkImageView(Context context) {
        super(context);
    }

    public BlinkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts blinking unless it already blinks, so calling it on every refresh keeps one animation.
     */
    public void startBlink() {
        if (getAnimation() != null) {
            return;
        }
        turnOn();
        AlphaAnimation blink = new AlphaAnimation(1f, OFF_ALPHA);
        blink.setDuration(600);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        startAnimation(blink);
    }

    public void stopBlink() {
        clearAnimation();
    }

    public void turnOn() {
        setAlpha(1f);
    }

    public void turnOff() {
        setAlpha(OFF_ALPHA);
    }
}

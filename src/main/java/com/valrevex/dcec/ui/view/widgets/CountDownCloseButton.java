package com.valrevex.dcec.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import mobile.discount.cheep.in.free.R;

/**
 * Close button of the boost result. startCountDown shows the seconds left on the button, one a
 * second, and calls the listener when they run out. A tap works at any time.
 */
public class CountDownCloseButton extends TextView {
    private static final int COUNT_DOWN_SECONDS = 3;

    public interface OnCountDownListener {
        void onCountDownFinished();
    }

    private OnCountDownListener listener;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft > 0) {
                showSecondsLeft();
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onCountDownFinished();
            }
        }
    };

    public CountDownCloseButton(Context context) {
        this(context, null);
    }

    public CountDownCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Starts again from the full count if a countdown is already running.
     */
    public void startCountDown() {
        removeCallbacks(tick);
        secondsLeft = COUNT_DOWN_SECONDS;
        showSecondsLeft();
        postDelayed(tick, 1000);
    }

    private void showSecondsLeft() {
        setText(getContext().getString(R.string.boost_close_countdown, secondsLeft));
    }

    @Override
    protected void onDetachedFromWindow() {
        // A countdown must not call the listener of a screen that is gone.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}

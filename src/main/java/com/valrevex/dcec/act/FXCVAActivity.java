/*
 * Shows a screen that closes itself after a short countdown, or sooner when the skip text is
 * tapped. onCreate schedules countdownTask one second out, and each run decrements
 * remainingSeconds and reschedules itself. Once the count is 3 or less, each run also shows the
 * skip text with the number. Starting from 5, the ticks leave 4, 3, 2, 1 and 0, and the sixth tick
 * finishes the screen, about six seconds in. Tapping skip or destroying the screen removes the
 * pending tick.
 */
package com.valrevex.dcec.act;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;

import mobile.discount.cheep.in.free.R;

public class FXCVAActivity extends BActivity {
    private RelativeLayout rootLayout;
    private TextView skipText;
    private int remainingSeconds = 5;

    private Runnable countdownTask = new Runnable() {

        public void run() {
            // The finish check comes before the decrement, so after the count reaches 0 the screen
            // still waits one more second.
            if (remainingSeconds <= 0) {
                finish();
                return;
            }
            remainingSeconds--;
            // skipText stays null until initViews has looked it up, and a tick that runs before
            // then skips the update.
            if (remainingSeconds <= 3 && skipText != null) {
                skipText.setVisibility(View.VISIBLE);
                skipText.setText(buildCountdownText());
            }
            scheduleTick();
            AppLog.debug("FXCVAActivity", "mSkipTime = " + remainingSeconds);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.m;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rootLayout = this.findViewById(R.id.a9);
        setupViews();

        skipText = findViewById(R.id.nk);
        if (skipText != null) {
            skipText.setOnClickListener(v -> {
                AsyncUtils.removeFromMain(countdownTask);
                finish();
            });
        }
    }

    private SpannableStringBuilder buildCountdownText() {
        TextAppearanceSpan numberSpan = new TextAppearanceSpan(this,
                R.style.hf);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append(getResources().getString(R.string.jh, remainingSeconds));

        String text = builder.toString();
        // Only one character is styled. This covers the single-digit values 0 to 3 that reach
        // here, and the span goes on the first occurrence of that digit in the formatted text.
        int start = text.indexOf(String.valueOf(remainingSeconds));
        if (start >= 0) {
            builder.setSpan(numberSpan, start, start + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private void setupViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleTick();
    }

    private void scheduleTick() {
        AsyncUtils.postToMainDelayed(countdownTask, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops countdownTask from rescheduling itself or calling finish
        // after the screen is destroyed.
        AsyncUtils.removeFromMain(countdownTask);
        super.onDestroy();
    }

}

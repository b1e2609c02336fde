package com.valrevex.dcec.ui.view.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of three dots; setStep fills the dots up to the step.
 */
public class DotProgress extends LinearLayout {
    private static final int DOTS = 3;

    public DotProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < DOTS; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            View view = new View(context);
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
        setStep(-1);
    }

    /**
     * -1 fills none, 0 to 2 fill the dots up to that one; the others are dimmed.
     */
    public void setStep(int step) {
        for (int i = 0; i < DOTS; i++) {
            getChildAt(i).setAlpha(i <= step ? 1f : 0.3f);
        }
    }
}

package com.valrevex.dcec.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A few white bubbles rising from the bottom edge and fading out towards the top. Each one loops
 * at its own speed; the view redraws itself while it is shown.
 */
public class BubbleView extends View {
    // Per bubble: horizontal position (fraction of the width), radius in dp, time to rise in ms,
    // and start offset in ms.
    private static final float[] X = {0.12f, 0.3f, 0.48f, 0.66f, 0.82f, 0.22f, 0.58f, 0.9f};
    private static final float[] RADIUS = {6f, 10f, 5f, 8f, 12f, 4f, 7f, 5f};
    private static final long[] RISE = {4200, 5600, 3600, 4800, 6400, 3200, 5000, 4400};
    private static final long[] OFFSET = {0, 1400, 2600, 700, 3300, 1900, 400, 2900};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        long now = SystemClock.uptimeMillis();

        for (int i = 0; i < X.length; i++) {
            float radius = RADIUS[i] * density;
            float progress = ((now + OFFSET[i]) % RISE[i]) / (float) RISE[i];
            float y = height + radius - progress * (height + 2 * radius);
            // A small sideways sway while rising.
            float x = X[i] * width + (float) Math.sin(progress * 2 * Math.PI) * radius;
            paint.setAlpha((int) (160 * (1 - progress)));
            canvas.drawCircle(x, y, radius, paint);
        }

        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}

package com.valrevex.dcec.ui.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import mobile.discount.cheep.in.free.R;

/**
 * Boost progress ring: two arcs, an outer and an inner one, each drawn from its own start angle.
 * The boost screens turn them by calling setAngles from an animator.
 */
public class StarCircleView extends View {
    private static final float SWEEP_ANGLE = 120f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outerRect = new RectF();
    private final RectF innerRect = new RectF();
    private float outerAngle;
    private float innerAngle;

    public StarCircleView(Context context) {
        this(context, null);
    }

    public StarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.boost_arc));
    }

    /**
     * Start angles in degrees of the outer and the inner arc.
     */
    public void setAngles(float outerAngle, float innerAngle) {
        this.outerAngle = outerAngle;
        this.innerAngle = innerAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        outerRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        // The inner arc runs on a ring a fifth of the size further in.
        float inset = size / 5;
        innerRect.set(outerRect.left + inset, outerRect.top + inset, outerRect.right - inset, outerRect.bottom - inset);
        canvas.drawArc(outerRect, outerAngle, SWEEP_ANGLE, false, paint);
        canvas.drawArc(innerRect, innerAngle, SWEEP_ANGLE, false, paint);
    }
}

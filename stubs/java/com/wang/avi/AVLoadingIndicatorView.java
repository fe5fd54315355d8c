/* Stand-in for AVLoadingIndicatorView (com.wang.avi), which no registry here serves: only the members this app calls. */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Three pulsing dots; it redraws itself while it is drawn (visible and attached). */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour fixed; unlike the library, indicatorName and indicatorColor attributes are
        // ignored.
        paint.setColor(0xFF9E9E9E);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / 8f, getHeight() / 2f);
        double phase = SystemClock.uptimeMillis() % 900 / 900.0 * 2 * Math.PI;
        for (int i = 0; i < 3; i++) {
            float scale = (float) (0.6 + 0.4 * Math.sin(phase - i * 2 * Math.PI / 3));
            canvas.drawCircle(getWidth() * (i + 1) / 4f, getHeight() / 2f, radius * scale, paint);
        }
        postInvalidateOnAnimation();
    }
}

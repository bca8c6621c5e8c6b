package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the miniequalizer library's EqualizerView, which no registry serves. Written from
 * its callers (the song rows show it on the playing song): three bars that rise and fall while
 * animating and rest low when stopped.
 */
public class EqualizerView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;
    private long startTime;

    public EqualizerView(Context context) {
        this(context, null);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF00897B);
    }

    /**
     * Starts the bars moving; they move while the view is drawn.
     */
    public void animateBars() {
        if (!animating) {
            animating = true;
            startTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    /**
     * Stops the bars at their resting height.
     */
    public void stopBars() {
        animating = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (BARS * 2f - 1);
        long time = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < BARS; i++) {
            float level = animating ? 0.2f + 0.8f * Math.abs((float) Math.sin(time / 180.0 + i * 1.3)) : 0.2f;
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1 - level), left + barWidth, getHeight(), paint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}

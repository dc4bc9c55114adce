/*
 * Stand-in for WaveLoadingView (me.itangqi.waveloadingview:library), a library not served here.
 * A plain view that fills its square from the bottom up to its progress value (0 to 100) with a
 * moving wave edge, and draws its center and bottom titles, with only what ScansMaterialCard calls.
 */
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {

    /**
     * Only SQUARE exists here and onDraw ignores the shape; the library also offers CIRCLE,
     * TRIANGLE and RECTANGLE.
     */
    public enum ShapeType {
        SQUARE
    }

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final ValueAnimator waveAnimator = ValueAnimator.ofFloat(0f, 1f);
    private ShapeType shapeType = ShapeType.SQUARE;
    private int progressValue;
    private float waveShift;
    private String centerTitle;
    private String bottomTitle;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs reach only View here; the library's own XML attributes for colors, titles and
        // progress are not read.
        super(context, attrs, defStyleAttr);
        wavePaint.setColor(Color.rgb(33, 150, 243));
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        waveAnimator.setDuration(1000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(animation -> {
            waveShift = (Float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setAnimDuration(long duration) {
        waveAnimator.setDuration(duration);
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    public void startAnimation() {
        waveAnimator.start();
    }

    public void cancelAnimation() {
        waveAnimator.cancel();
    }

    public void pauseAnimation() {
        waveAnimator.pause();
    }

    public void resumeAnimation() {
        waveAnimator.resume();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The water line sits at the progress height; a sine wave of one width moves along it.
        float level = height * (1f - progressValue / 100f);
        float amplitude = progressValue > 0 && progressValue < 100 ? height * 0.05f : 0f;
        wavePath.reset();
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            double angle = 2 * Math.PI * ((double) x / Math.max(width, 1) + waveShift);
            wavePath.lineTo(x, level + (float) (amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        if (centerTitle != null) {
            canvas.drawText(centerTitle, width / 2f, height / 2f, titlePaint);
        }
        if (bottomTitle != null) {
            canvas.drawText(bottomTitle, width / 2f, height - titlePaint.getTextSize(), titlePaint);
        }
    }
}

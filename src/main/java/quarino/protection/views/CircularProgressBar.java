/*
 * Draws a square ring: a full background circle and a foreground arc covering progress/maxProgress
 * of 360 degrees. XML attributes set the stroke, the colours and the progress range, and the Paint
 * objects are built from them once. Progress changes either directly through setProgress or
 * through ObjectAnimators that drive the "progress" and "angleBegin" properties via their setters,
 * each of which calls invalidate. startIndeterminate loops the arc up to full, and
 * animateColorChange only acts after that call: it fades the arc colour green to white and back to
 * green, cancelling the loop between the two fades.
 */
package quarino.protection.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import quarino.protection.R;

public class CircularProgressBar extends View {

    /**
     * Pixels once read with getDimension; it also sets how far arcRect is inset so the stroke is
     * not clipped.
     */
    private float strokeWidth = 4;
    private float progress = 0;
    private int startProgress = 0;
    private int maxProgress = 100;

    /**
     * Canvas measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
     */
    private float defaultAngle = -90.0f;
    private int color = 0xFFFF0000;

    private int bgColor = 0xFF444444;

    private RectF arcRect;
    private Paint foregroundPaint, backgroundPaint;

    /**
     * Switches onDraw between a fixed start angle and one that follows the sweep, and gates
     * animateColorChange.
     */
    private boolean indeterminate;

    private float angleBegin;

    /**
     * Only startIndeterminate assigns these; animateProgress builds its own local animators, so
     * the animators in these fields never point to those.
     */
    private ObjectAnimator progressAnimator, angleAnimator;

    // constructors
    public CircularProgressBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        arcRect = new RectF();

        // The field initialisers act as fallbacks for any attribute that is absent; with null
        // attrs from the one-argument constructor, every default is kept.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CircleProgressBar,
                0, 0);

        try {
            strokeWidth = attributes.getDimension(R.styleable.CircleProgressBar_cpbStrokeWidth, strokeWidth);
            progress = attributes.getFloat(R.styleable.CircleProgressBar_cpbProgress, progress);
            color = attributes.getInt(R.styleable.CircleProgressBar_cpbColor, color);
            bgColor = attributes.getInt(R.styleable.CircleProgressBar_cpbBackgroundColor, bgColor);
            startProgress = attributes.getInt(R.styleable.CircleProgressBar_cpbStartProgress, startProgress);
            maxProgress = attributes.getInt(R.styleable.CircleProgressBar_cpbMaxProgress, maxProgress);
        } finally {
            // Recycling in finally frees the TypedArray even if a read throws.
            attributes.recycle();
        }

        // Built after the attribute reads so the paints take the XML colours and stroke width.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(bgColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Reapplies style and stroke width so a freshly created paint draws like the other one.
     */
    public void setBackgroundPaint(int color){
        if (backgroundPaint == null){
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        backgroundPaint.setColor(color);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setForegroundPaint(int color){
        if (foregroundPaint == null){
            foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // Called on every frame of animateColorChange; it does not update the color field, so
        // getColor still returns the earlier value.
        foregroundPaint.setColor(color);
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The smaller dimension wins: a 200x120 slot measures the view as 120x120.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);

        // The rectangle is inset by half the stroke, because strokes are centred on the path: with
        // min 100 and stroke 4 it spans 2 to 98.
        arcRect.set(strokeWidth / 2.0f, strokeWidth / 2.0f, min - strokeWidth / 2.0f, min - strokeWidth / 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(arcRect, backgroundPaint);
        // With progress 25 and maxProgress 100, the sweep is 90 degrees.
        float sweepAngle = 360.0f * progress / maxProgress;

        if (indeterminate){
            // The start moves with the sweep: at 90 degrees of sweep the arc runs from 0 to 90,
            // and at 360 it runs from 270 around the full circle.
            angleBegin = sweepAngle - 90.0f;
            canvas.drawArc(arcRect, angleBegin, sweepAngle, false, foregroundPaint);
        } else {
            angleBegin = defaultAngle;
            canvas.drawArc(arcRect, angleBegin, sweepAngle, false, foregroundPaint);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        foregroundPaint.setColor(color);
        invalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        backgroundPaint.setColor(bgColor);
        invalidate();
    }

    public float getAngleBegin() {
        return angleBegin;
    }

    /**
     * onDraw recomputes angleBegin on every draw, so a value set here mostly serves to trigger a
     * redraw.
     */
    public void setAngleBegin(float angleBegin) {
        this.angleBegin = angleBegin;
        invalidate();
    }

    /**
     * ObjectAnimator finds this method by name for the "progress" property.
     */
    public void setProgress(float progress){
        this.progress = progress;
        invalidate();
    }

    /**
     * Shows the track with the arc at startProgress until the first progress arrives.
     */
    public void setup() {
        indeterminate = false;
        reset();
    }

    /**
     * Puts the arc back to startProgress, so the next animation grows it from there.
     */
    public void reset() {
        setProgress(startProgress);
    }

    public void setProgressWithAnimation(float progress) {
        animateProgress(progress, 1500);
    }

    public void animateProgress(float progress, int duration) {
        // Both animators run together for the same duration and with the same decelerating curve.
        ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator angleAnimator = ObjectAnimator.ofFloat(this, "angleBegin", defaultAngle);
        angleAnimator.setDuration(duration);
        angleAnimator.setInterpolator(new DecelerateInterpolator());

        progressAnimator.start();
        angleAnimator.start();
    }

    public void startIndeterminate() {
        indeterminate = true;

        // A second start cancels the loop already running before replacing its animators.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            angleAnimator.cancel();
        }

        // Each 2500 ms cycle grows the arc to maxProgress, and RESTART jumps it back to the
        // cycle's start value before repeating.
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", maxProgress);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.setDuration(2500);

        angleAnimator = ObjectAnimator.ofFloat(this, "angleBegin", maxProgress);
        angleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        angleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        angleAnimator.setRepeatMode(ValueAnimator.RESTART);
        angleAnimator.setDuration(2500);

        progressAnimator.start();
        angleAnimator.start();
    }

    public void animateColorChange(){
        // Does nothing unless startIndeterminate has run, which also ensures the field animators
        // cancelled below exist.
        if (indeterminate){
            final ValueAnimator fadeToGreen = new ValueAnimator();
            fadeToGreen.setIntValues(ContextCompat.getColor(getContext(), R.color.colorWhite), ContextCompat.getColor(getContext(), R.color.colorGreen));
            fadeToGreen.setEvaluator(new ArgbEvaluator());
            fadeToGreen.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    setForegroundPaint((Integer) animator.getAnimatedValue());
                }
            });
            fadeToGreen.setDuration(300);

            ValueAnimator fadeToWhite = new ValueAnimator();
            fadeToWhite.setIntValues(ContextCompat.getColor(getContext(), R.color.colorGreen), ContextCompat.getColor(getContext(), R.color.colorWhite));
            fadeToWhite.setEvaluator(new ArgbEvaluator());
            fadeToWhite.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    setForegroundPaint((Integer) animator.getAnimatedValue());
                }
            });

            // Stopping the loop and clearing indeterminate before the green fade leaves the arc
            // drawn from 12 o'clock, with green as its final colour.
            fadeToWhite.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    progressAnimator.cancel();
                    angleAnimator.cancel();
                    indeterminate = false;
                    fadeToGreen.start();
                }
            });

            fadeToWhite.addListener(new AnimatorListenerAdapter() {});

            fadeToWhite.setDuration(300);
            // Only the green-to-white fade starts here; the white-to-green fade starts from its
            // end listener, giving a 600 ms sequence.
            fadeToWhite.start();
        }
    }
}

package quarino.protection.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import quarino.protection.R;

public class AnimatedDialogView extends View{

    private static final String TAG = AnimatedDialogView.class.getSimpleName();

    private Bitmap bitmap;

    private int bitmapWidth;
    private int bitmapHeight;

    private double scale;
    private int scaledHeight;

    private int movingOffset;

    private int drawableId;

    Paint paint = new Paint();

    public AnimatedDialogView(Context context) {
        super(context);
        setupView(context);
    }

    public AnimatedDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public AnimatedDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    /**
     * Decodes the default drawable once and caches its size, since onDraw and the offset math read
     * only these cached values.
     */
    private void setupView(Context context) {
        // Ensures onDraw is called for this view.
        setWillNotDraw(false);

        drawableId = R.drawable.sdcard_not_selected;

        // load a bitmap from drawable
        bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    /**
     * Shifts the source window down by a fraction of the bitmap rows left below it. With 600
     * bitmap rows and a 150-row window, 0.5 gives an offset of 225. Values from 0 to 1 keep the
     * window inside the bitmap while it is no taller than the bitmap.
     */
    public void setMovingStart(float percentage) {
        movingOffset = (int) ((bitmapHeight - scaledHeight) * percentage);
        invalidate();
    }

    public void setDrawable(int newDrawableRes) {
        this.drawableId = newDrawableRes;
        // The old bitmap is recycled before the new one is decoded, and onDraw skips recycled
        // bitmaps.
        bitmap.recycle();
        bitmap = null;
        bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        scaledHeight = (int) (bitmapWidth * scale);

        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // A 200-wide bitmap in a 400x300 view gives a scale of 0.75 and 150 rows, the rows that
        // fill the view at its aspect ratio.
        scale = (double) h / (double) w;
        scaledHeight = (int) (bitmapWidth * scale);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // scale stays zero until the first size change, so nothing is drawn before layout.
        if(scale != 0 && bitmap != null && !bitmap.isRecycled()) {
            Rect src;
            Rect dst;

            // get width of canvas
            int canvasWidth = getWidth();

            // specify destination bounding rectangle on canvas
            dst = new Rect();
        /*
         * This assumes left and top is zero. Left and top (minimum x,y coordinates) can be
         * changed by starting at something other than zero.
         */
            dst.set(0, 0, canvasWidth, getHeight());

        /*
         * If we want full bitmap then pass null as 2nd parameter to drawBitmap(...)
         * instead of src.
         */
            src = new Rect();
        /*
         * The source window starts at the moving offset and spans the scaled height.
         */
            src.set(0,movingOffset, bitmapWidth, (int)(bitmapWidth * scale) + movingOffset);

            // draw the visible part of the bitmap over the whole view
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }
}

/*
 * Collects finger strokes into one Path and draws it in black with a 6-pixel round stroke. A touch
 * down starts a new subpath, each move or lift extends it, and every handled event redraws the
 * view. clear() empties the path, and getBitmap() paints the same path onto a white bitmap the
 * size of the view.
 */
package com.talnevel.dzgplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板: the card holder signs with a finger; clear() wipes the pad, getBitmap() gives the strokes on white.
 */
public class SignatureView extends View {

    /**
     * Holds every stroke since the last clear, in view coordinates, so onDraw and getBitmap render
     * the same lines.
     */
    private final Path path = new Path();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            // The lift point is joined as well, so the stroke ends where the finger left the
            // screen.
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Any other action, such as a cancel, is not consumed and leaves the path
                // unchanged.
                return false;
        }
        invalidate();
        // Returning true for the down event is what makes the following move and up events arrive
        // at this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    /** 清除签名 */
    public void clear() {
        path.reset();
        invalidate();
    }

    /** The signature as drawn, on a white ground of the pad's size. */
    public Bitmap getBitmap() {
        // Each side is raised to at least 1 because createBitmap rejects a zero size, which the
        // view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}

/*
 * Image view that paints a white filled circle and then draws its image clipped to the same
 * circle, giving a round picture on a white disc. The circle is fitted into the measured size less
 * 3 pixels on each axis and centered on that reduced box. The clip path is built on the first draw
 * and reused afterwards, while the backing circle is recomputed on each draw. Canvas state is
 * saved before clipping and restored after the image is drawn, so the clip does not leak into
 * later drawing.
 */
package com.talnevel.dzgplus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.talnevel.klehb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CircleImageView extends AppCompatImageView {
   /**
    * Clears no flags and sets flags 3, the Paint anti-alias (1) and bitmap-filter (2) bits,
    * smoothing the clipped edge and the scaled bitmap.
    */
   private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
   private Paint paint = new Paint();
   /**
    * Created lazily in onDraw from the size at that first draw; it is not rebuilt if the view is
    * resized later.
    */
   private Path circlePath;

   @Override
   protected void onDraw(Canvas canvas) {
      // Example: a 103 by 83 view gives a 100 by 80 box, so both circles center at (50, 40) with
      // radius 40, the smaller half-side.
      float viewHeight = (float)this.getMeasuredHeight() - 3.0F;
      float viewWidth = (float)this.getMeasuredWidth() - 3.0F;
      if (this.circlePath == null) {
         this.circlePath = new Path();
         Path path = this.circlePath;
         if (path != null) {
            path.addCircle(viewWidth / (float)2, viewHeight / (float)2, (float)Math.min((double)(viewWidth / (float)2), (double)viewHeight / (double)2.0F), Path.Direction.CCW);
         }

         path = this.circlePath;
         if (path != null) {
            path.close();
         }
      }

      if (canvas != null) {
         canvas.drawCircle(viewWidth / (float)2, viewHeight / (float)2, Math.min(viewWidth / (float)2, viewHeight / (float)2), this.paint);
      }

      // Read before save() so that restoreToCount below undoes the save together with the clip and
      // draw filter.
      Integer saveCount = canvas != null ? canvas.getSaveCount() : null;
      if (canvas != null) {
         canvas.save();
      }

      if (canvas != null) {
         canvas.setDrawFilter((DrawFilter)this.drawFilter);
      }

      if (canvas != null) {
         // REPLACE makes the circle the whole clip, discarding any clip already set on the canvas.
         canvas.clipPath(this.circlePath, Region.Op.REPLACE);
      }

      if (canvas != null) {
         canvas.setDrawFilter((DrawFilter)this.drawFilter);
      }

      // The image is drawn inside the circular clip, so only its pixels within the circle appear
      // over the white disc.
      super.onDraw(canvas);
      if (canvas != null) {
         if (saveCount == null) {
            Intrinsics.throwNpe();
         }

         canvas.restoreToCount((int)saveCount);
      }

   }

   public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      Paint paint = this.paint;
      if (paint != null) {
         paint.setAntiAlias(true);
      }

      paint = this.paint;
      if (paint != null) {
         paint.setFilterBitmap(true);
      }

      paint = this.paint;
      if (paint != null) {
         // White paint for the backing disc that onDraw fills before drawing the image.
         paint.setColor(this.getResources().getColor(com.talnevel.klehb.R.color.white));
      }

   }

   // Default-argument bridge: mask bits 2 and 4 select the defaults for attrs and defStyle.
   public CircleImageView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyle);
   }

   public CircleImageView(Context context) {
      // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyle becomes 0.
      this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
   }

   public CircleImageView(Context context, AttributeSet attrs) {
      // Mask 4 keeps attrs and defaults only defStyle to 0.
      this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
   }
}

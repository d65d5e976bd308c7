/*
 * Reads and replaces single sides of a TextView's compound drawables, and loads drawables by
 * resource id across API levels. Every getter indexes the four-element array from
 * getCompoundDrawables, ordered start, top, end, bottom. Each setter reads the three other sides
 * and writes all four back together, so only the named side changes. From API 17 the relative
 * start and end slots are used, while older devices use left and right, which are the same sides
 * in a left-to-right layout.
 */
package com.talnevel.dzgplus.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class TextViewDrawables {
   public static final Drawable getDrawable(Context drawable, @DrawableRes int id) {
      Intrinsics.checkParameterIsNotNull(drawable, "$this$drawable");
      if (Build.VERSION.SDK_INT >= 21) {
         // API 21 added the overload that takes a theme; passing null resolves the drawable
         // without applying any theme.
         Drawable result = drawable.getResources().getDrawable(id, null);
         Intrinsics.checkExpressionValueIsNotNull(result, "resources.getDrawable(id, null)");
         return result;
      } else {
         // Older devices have only the single-argument form, which takes no theme.
         Drawable result = drawable.getResources().getDrawable(id);
         Intrinsics.checkExpressionValueIsNotNull(result, "resources.getDrawable(id)");
         return result;
      }
   }

   public static final Drawable getDrawableStart(TextView drawableStart) {
      Intrinsics.checkParameterIsNotNull(drawableStart, "$this$drawableStart");
      return getCompoundDrawables(drawableStart)[0];
   }

   public static final void setDrawableStart(TextView drawableStart, Drawable value) {
      Intrinsics.checkParameterIsNotNull(drawableStart, "$this$drawableStart");
      // Top, end and bottom are read back first so they survive the rewrite; value may be null to
      // remove the start drawable.
      setCompoundDrawables(drawableStart, value, getDrawableTop(drawableStart), getDrawableEnd(drawableStart), getDrawableBottom(drawableStart));
   }

   public static final Drawable getDrawableTop(TextView drawableTop) {
      Intrinsics.checkParameterIsNotNull(drawableTop, "$this$drawableTop");
      return getCompoundDrawables(drawableTop)[1];
   }

   public static final Drawable getDrawableEnd(TextView drawableEnd) {
      Intrinsics.checkParameterIsNotNull(drawableEnd, "$this$drawableEnd");
      return getCompoundDrawables(drawableEnd)[2];
   }

   public static final void setDrawableEnd(TextView drawableEnd, Drawable value) {
      Intrinsics.checkParameterIsNotNull(drawableEnd, "$this$drawableEnd");
      setCompoundDrawables(drawableEnd, getDrawableStart(drawableEnd), getDrawableTop(drawableEnd), value, getDrawableBottom(drawableEnd));
   }

   public static final Drawable getDrawableBottom(TextView drawableBottom) {
      Intrinsics.checkParameterIsNotNull(drawableBottom, "$this$drawableBottom");
      return getCompoundDrawables(drawableBottom)[3];
   }

   private static final Drawable[] getCompoundDrawables(TextView $this$compoundDrawables) {
      Drawable[] drawables;
      if (Build.VERSION.SDK_INT >= 17) {
         // The relative array puts start and end in slots 0 and 2, which is what the getters above
         // index.
         drawables = $this$compoundDrawables.getCompoundDrawablesRelative();
         Intrinsics.checkExpressionValueIsNotNull(drawables, "compoundDrawablesRelative");
         return drawables;
      } else {
         drawables = $this$compoundDrawables.getCompoundDrawables();
         Intrinsics.checkExpressionValueIsNotNull(drawables, "compoundDrawables");
         return drawables;
      }
   }

   private static final void setCompoundDrawables(TextView $this$compoundDrawables, Drawable drawableStart, Drawable drawableTop, Drawable drawableEnd, Drawable drawableBottom) {
      if (Build.VERSION.SDK_INT >= 17) {
         // The WithIntrinsicBounds variants size each drawable to its own intrinsic width and
         // height, so callers need not set bounds beforehand.
         $this$compoundDrawables.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
      } else {
         $this$compoundDrawables.setCompoundDrawablesWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);
      }

   }
}

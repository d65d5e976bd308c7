/*
 * Resolves a color resource to an ARGB int for an Activity through ContextCompat, throwing first
 * if the Activity is null.
 */
package com.talnevel.dzgplus.utils.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityColorUtils {
   public static final int getColor(Activity takeColor, int resId) {
      Intrinsics.checkParameterIsNotNull(takeColor, "$this$takeColor");
      return ContextCompat.getColor((Context)takeColor, resId);
   }
}

/*
 * Fixed mode flags: debug mode is always off and standard mode always on, and both hide checks
 * always return true for any non-null Context or Fragment. The null check is the only use these
 * methods make of their argument.
 */
package com.talnevel.dzgplus.utils.view;

import android.content.Context;
import android.support.v4.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FluxServiceFlags {
   public static final boolean isDebugMode() {
      return false;
   }

   public static final boolean isStandardMode() {
      return true;
   }

   public static final boolean shouldHideFluxService(Context hideFluxService) {
      Intrinsics.checkParameterIsNotNull(hideFluxService, "$this$hideFluxService");
      return true;
   }

   public static final boolean shouldHideFluxServiceFragment(Fragment hideFluxService) {
      Intrinsics.checkParameterIsNotNull(hideFluxService, "$this$hideFluxService");
      return true;
   }
}

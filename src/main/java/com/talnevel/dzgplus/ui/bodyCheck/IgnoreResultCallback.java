/*
 * Singleton one-argument function that takes a CommonBaseResponse and discards it;
 * FaceAuthActivity passes INSTANCE to saveIdCard so the ID-card update result is ignored.
 */
package com.talnevel.dzgplus.ui.bodyCheck;

import com.talnevel.dzgplus.data.response.CommonBaseResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IgnoreResultCallback extends Lambda implements Function1 {
   public static final IgnoreResultCallback INSTANCE = new IgnoreResultCallback();

   IgnoreResultCallback() {
      super(1);
   }

   @Override
   public Object invoke(Object result) {
      this.handleResult((CommonBaseResponse)result);
      return Unit.INSTANCE;
   }

   public final void handleResult(CommonBaseResponse it) {
      // The only effect is this null check, which throws on a null response.
      Intrinsics.checkParameterIsNotNull(it, "it");
   }
}

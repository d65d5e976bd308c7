/*
 * Static view helpers that resolve resources for a Context and load images into ImageView
 * instances through Picasso's shared instance. Colors and strings go straight to the Context,
 * dpToPx scales by the display density, and the showImage overloads differ only in how an empty
 * source or a failed load is handled. Bank card logos are fetched as paths relative to a base URL
 * that is built once from AppUrls when the class loads. The default-argument bridge supplies the
 * standard bank logo as the fallback drawable.
 */
package com.talnevel.dzgplus.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.log.util.Logger;
import com.squareup.picasso.Picasso;
import com.talnevel.dzgplus.ui.webview.AppUrls;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;

public final class ImageLoader {
   /**
    * Private and assigned only in the static initializer below, so these base URLs keep the values
    * AppUrls reported when the class was first used.
    */
   private static String imageBaseUrl;
   private static String amsBaseUrl;
   private static String apiBaseUrl;

   public static final int getColor(Context takeColor, int resId) {
      Intrinsics.checkParameterIsNotNull(takeColor, "$this$takeColor");
      return ContextCompat.getColor(takeColor, resId);
   }

   public static final String getString(Context get, int resId) {
      Intrinsics.checkParameterIsNotNull(get, "$this$get");
      String string = get.getString(resId);
      // Throws if getString returned null, so callers always receive a non-null string.
      Intrinsics.checkExpressionValueIsNotNull(string, "getString(resId)");
      return string;
   }

   public static final int dpToPx(int $this$density, Context context) {
      Intrinsics.checkParameterIsNotNull(context, "context");
      Resources resources = context.getResources();
      Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
      // The product is truncated toward zero, not rounded: 10 dp at density 2.75 gives 27.5 and
      // returns 27 pixels.
      return (int)((float)$this$density * resources.getDisplayMetrics().density);
   }

   public static final void showImage(ImageView showImage, String url) {
      Intrinsics.checkParameterIsNotNull(showImage, "$this$showImage");
      boolean isEmpty;
      // A null or empty URL leaves the view as it is, so any image it already shows stays in place
      // and Picasso is not called.
      if (url != null && ((CharSequence)url).length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (!isEmpty) {
         Picasso.get().load(url).into(showImage);
      }

   }

   public static final void showImage(ImageView showImage, int resId) {
      Intrinsics.checkParameterIsNotNull(showImage, "$this$showImage");
      Picasso.get().load(resId).into(showImage);
   }

   public static final void showImage(ImageView showImage, String url, int defaultResId) {
      Intrinsics.checkParameterIsNotNull(showImage, "$this$showImage");
      Intrinsics.checkParameterIsNotNull(url, "url");
      // If the load fails, defaultResId is shown instead; unlike the overload above, an empty URL
      // is not skipped but handed to Picasso.
      Picasso.get().load(url).error(defaultResId).into(showImage);
   }

   public static final void showBankCardImageAms(ImageView showNewBankCardImgAms, String bankName, String logoUrl, int defaultResId) {
      Intrinsics.checkParameterIsNotNull(showNewBankCardImgAms, "$this$showNewBankCardImgAms");
      Logger.log(bankName, "path = " + amsBaseUrl + logoUrl);
      // Without a logo path the default drawable is shown directly. Otherwise the path is appended
      // to amsBaseUrl, which already ends in a slash, so a path like "a.png" needs no leading
      // slash.
      if (logoUrl != null && ((CharSequence)logoUrl).length() != 0) {
         Picasso.get().load(amsBaseUrl + logoUrl).error(defaultResId).into(showNewBankCardImgAms);
      } else {
         Picasso.get().load(defaultResId).into(showNewBankCardImgAms);
      }

   }

   // Default-argument bridge: bit 4 of the mask selects the default bank logo.
   public static void showBankCardImageAms$default(ImageView view, String bankName, String logoUrl, int defaultResId, int mask, Object marker) {
      if ((mask & 4) != 0) {
         defaultResId = R.drawable.logo_default_bank;
      }

      showBankCardImageAms(view, bankName, logoUrl, defaultResId);
   }

   static {
      imageBaseUrl = "https://img.example/image/";
      // Runs once at class initialization; the concatenation reads AppUrls.INSTANCE at that moment
      // only.
      amsBaseUrl = AppUrls.INSTANCE.getURL() + "/ams/";
      apiBaseUrl = AppUrls.INSTANCE.getImageBaseUrl() + "/";
   }
}

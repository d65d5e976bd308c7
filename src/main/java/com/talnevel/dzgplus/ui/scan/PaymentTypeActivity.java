/*
 * Shows a shop's scan-payment enrollment status for Alipay and WeChat, and lets the merchant open
 * the enrollment screen or save a WeChat authorization QR code to the phone. The activity is the
 * view half of a PaymentTypeContract pair: it resolves the shop account from ShopInfoStore's shop
 * id and asks the presenter for the status, and the presenter answers through
 * getShopScanOpenPayStatusSuccess or getShopScanOpenPayStatusfail. The shouldRefresh flag is true
 * while such a request is pending and gates the refresh in onResume. Every view lookup goes
 * through findCachedView, which memoizes findViewById by id.
 */
package com.talnevel.dzgplus.ui.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.dzgplus.R;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.PayMentTypeResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.FileUtils;
import com.talnevel.dzgplus.utils.view.ImageLoader;
import com.talnevel.dzgplus.utils.view.ViewUtils;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PaymentTypeActivity extends UenBaseActivity implements View.OnClickListener, PaymentTypeContract.View {
    /**
     * Companion declares only constructors, so this instance carries no state or behavior.
     */
    public static final Companion INSTANCE = new Companion(null);
    private boolean hasActivityResult;
    /**
     * True from the moment a status request is sent until either presenter callback runs; onResume
     * fetches only while it is false.
     */
    private boolean shouldRefresh;
    /**
     * Created once in requestPaymentStatus; every call site null-checks it because it is null
     * before that.
     */
    private PaymentTypeContract.Presenter presenter;
    /**
     * Most recent status from the presenter, or null before the first success; onClick reads it to
     * decide whether enrollment is still needed.
     */
    private PayMentTypeResponse paymentTypeResponse;
    /**
     * Maps view ids to views; created lazily by findCachedView.
     */
    private HashMap viewCache;

    @Override
    protected void init() {
        TextView textView;
        textView = (TextView) findCachedView(R.id.tvTitleBarCenter);
        if (textView != null) {
            textView.setText((CharSequence)"开通扫码");
        }
        // Listeners are attached before the first request, so both buttons work even if the status
        // never arrives.
        bindClickListeners();
        requestPaymentStatus();
    }

    private final void requestPaymentStatus() {
        this.presenter = (PaymentTypeContract.Presenter) new PaymentTypePresenter((PaymentTypeContract.View)this, (UenBaseActivity)this);
        // The shop id is converted to a String and used as the key for the account lookup; the
        // same lookup is repeated in onResume and onActivityResult.
        String shopAccount = ParamServiceProvider.INSTANCE.getParamService().queryShopAccount(String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
        // Raising the flag before sending means an onResume that arrives while this request is in
        // flight will not send a second one.
        this.shouldRefresh = true;
        if (presenter != null) {
            presenter.getShopScanOpenPayStatus(shopAccount);
        }
    }

    private final void bindClickListeners() {
        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(R.id.rlScanPay);
        if (relativeLayout != null) {
            relativeLayout.setOnClickListener((View.OnClickListener)this);
        }
        Button button = (Button) findCachedView(R.id.btnSaveToPhone);
        if (button != null) {
            button.setOnClickListener((View.OnClickListener)this);
        }
    }

    @Override
    public void onClick(View view) {
        // Comparing against the cached view works because findCachedView hands back the same
        // instance that received the listener.
        if (Intrinsics.areEqual(view, (RelativeLayout) findCachedView(R.id.rlScanPay))) {
            PayMentTypeResponse paymentTypeResponse = PaymentTypeActivity.this.paymentTypeResponse;
            // Only when both wlWxstatus and wlAlpStatus are "1" does the click do nothing. For
            // example, WeChat "1" with Alipay "2", or no response yet (null), opens
            // BusinessInformationActivity2 with request code 100.
            if (Intrinsics.areEqual((paymentTypeResponse != null) ? paymentTypeResponse.getWlWxstatus() : (null), "1")) {
                PayMentTypeResponse currentResponse = PaymentTypeActivity.this.paymentTypeResponse;
                if (Intrinsics.areEqual((currentResponse != null) ? currentResponse.getWlAlpStatus() : (null), "1")) {
                    return;
                }
            }
            AnkoInternals.internalStartActivityForResult((Activity)PaymentTypeActivity.this, BusinessInformationActivity2.class, 100, new Pair[0]);
        } else if (Intrinsics.areEqual(view, (Button) findCachedView(R.id.btnSaveToPhone))) {
            // A result of 0 is PackageManager.PERMISSION_GRANTED; otherwise the request uses code
            // 1, which onRequestPermissionsResult matches.
            if (ContextCompat.checkSelfPermission((Context)PaymentTypeActivity.this.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                saveQrCodeToPhone();
            } else {
                ActivityCompat.requestPermissions((Activity)PaymentTypeActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    @Override
    public void getShopScanOpenPayStatusSuccess(PayMentTypeResponse paymentTypeResponse) {
        // Clearing the flag lets the next onResume fetch a fresh status.
        PaymentTypeActivity.this.shouldRefresh = false;
        PaymentTypeActivity.this.paymentTypeResponse = paymentTypeResponse;
        if (paymentTypeResponse != null) {
            paymentTypeResponse.getDyfourelementauth();
        }
        if (paymentTypeResponse != null) {
            paymentTypeResponse.getWxStatus();
        }
        if (paymentTypeResponse != null) {
            paymentTypeResponse.getDywxstatus();
        }
        if (paymentTypeResponse != null) {
            paymentTypeResponse.getDyalpstatus();
        }
        if (paymentTypeResponse != null) {
            paymentTypeResponse.getAlpStatus();
        }

        // Only the two wl statuses drive the screen; each is read once here and reused by both the
        // text mapping and the WeChat section.
        String wlAlpStatus = null;
        if (paymentTypeResponse != null) {
            wlAlpStatus = paymentTypeResponse.getWlAlpStatus();
        }
        String wlWxstatus = null;
        if (paymentTypeResponse != null) {
            wlWxstatus = paymentTypeResponse.getWlWxstatus();
        }
        if (paymentTypeResponse != null) {
            paymentTypeResponse.isWeiXinAuth();
        }

        // "1" gives the success text in blue with the colored icon, "2" the failure text and color
        // with the grey icon, and "0" the not-opened text in grey with the grey icon; any other
        // value, including null, leaves the label as it was.
        if (wlAlpStatus != null) {
            switch (wlAlpStatus) {
                case "1": {
                    TextView textView;
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        textView.setText((CharSequence)"报备成功");
                    }
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(com.talnevel.klehb.R.color.color_5F9DFD));
                    }
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        ViewUtils.setLeftDrawable(textView, com.talnevel.klehb.R.drawable.alipay);
                    }
                    break;
                }
                case "2":
                    TextView textView;
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        textView.setText((CharSequence)"报备失败");
                    }
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(com.talnevel.klehb.R.color.text_trade_book_fail));
                    }
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        ViewUtils.setLeftDrawable(textView, com.talnevel.klehb.R.drawable.alipay_grey);
                    }
                    break;
                case "0":
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        textView.setText((CharSequence)"未开通");
                    }
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(com.talnevel.klehb.R.color.text_9B9B9B));
                    }
                    textView = (TextView) findCachedView(R.id.tvAliPayStatus);
                    if (textView != null) {
                        ViewUtils.setLeftDrawable(textView, com.talnevel.klehb.R.drawable.alipay_grey);
                    }
                    break;
            }
        }
        // Same mapping as for Alipay, except that the "1" text tells the merchant to finish WeChat
        // authentication before trading.
        if (wlWxstatus != null) {
            switch (wlWxstatus) {
                case "1": {
                    TextView textView;
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        textView.setText((CharSequence)"报备通道成功，请继续完成微信认证，方可交易");
                    }
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(com.talnevel.klehb.R.color.color_5F9DFD));
                    }
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        ViewUtils.setLeftDrawable(textView, com.talnevel.klehb.R.drawable.wechat);
                    }
                    break;
                }
                case "2":
                    TextView textView;
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        textView.setText((CharSequence)"报备失败");
                    }
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(com.talnevel.klehb.R.color.text_trade_book_fail));
                    }
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        ViewUtils.setLeftDrawable(textView, com.talnevel.klehb.R.drawable.wechat_grey);
                    }
                    break;
                case "0":
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        textView.setText((CharSequence)"未开通");
                    }
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(com.talnevel.klehb.R.color.text_9B9B9B));
                    }
                    textView = (TextView) findCachedView(R.id.tvWeChatStatus);
                    if (textView != null) {
                        ViewUtils.setLeftDrawable(textView, com.talnevel.klehb.R.drawable.wechat_grey);
                    }
                    break;
            }
        }
        LinearLayout linearLayout;
        // The WeChat section is visible only for status "1". When the response has no QR path, the
        // section is still shown but keeps whatever image it already had.
        if (Intrinsics.areEqual(wlWxstatus, "1")) {
            linearLayout = (LinearLayout) findCachedView(R.id.llWechat);
            if (linearLayout != null) {
                ViewUtils.show((View)linearLayout);
            }
            if (paymentTypeResponse != null) {
                String wxQrCode = paymentTypeResponse.getWxAuthQrCodePath();
                if (wxQrCode != null) {
                    ImageView ivWeChatCode;
                    String weChatMiniProgramImgUrl = wxQrCode;
                    ivWeChatCode = (ImageView) findCachedView(R.id.tvScanWeChatMiniProgram);
                    // Throws if the layout lacks this ImageView, so the id must exist in the
                    // layout.
                    Intrinsics.checkExpressionValueIsNotNull(ivWeChatCode, "tvScanWeChatMiniProgram");
                    ImageLoader.showImage(ivWeChatCode, weChatMiniProgramImgUrl);
                }
            }
        } else {
            linearLayout = (LinearLayout) findCachedView(R.id.llWechat);
            if (linearLayout != null) {
                ViewUtils.hide((View)linearLayout);
            }
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog(null, false);
    }

    @Override
    public void closeLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void getShopScanOpenPayStatusfail() {
        PaymentTypeActivity.this.shouldRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the activity returns to the foreground while no request is pending;
        // this path sends the request without raising shouldRefresh.
        if (!PaymentTypeActivity.this.shouldRefresh) {
            String shopAccount = ParamServiceProvider.INSTANCE.getParamService().queryShopAccount(String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
            if (presenter != null) {
                presenter.getShopScanOpenPayStatus(shopAccount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PaymentTypeActivity.this.hasActivityResult = true;
        String shopAccount = ParamServiceProvider.INSTANCE.getParamService().queryShopAccount(String.valueOf(ShopInfoStore.INSTANCE.getShopId()));
        // Android delivers onActivityResult before onResume, so raising the flag here makes the
        // following onResume skip a duplicate fetch. Neither requestCode nor resultCode is
        // checked, so any returning result triggers a refresh.
        PaymentTypeActivity.this.shouldRefresh = true;
        if (presenter != null) {
            presenter.getShopScanOpenPayStatus(shopAccount);
        }
    }

    /**
     * Converts the QR drawable into a Bitmap for saving. A BitmapDrawable with a bitmap is
     * returned as is. Anything else is rendered onto a new bitmap of its intrinsic size, e.g. a
     * translucent 200x200 drawable gives a 200x200 ARGB_8888 bitmap.
     */
    private final Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable &&
                ((BitmapDrawable)drawable).getBitmap() != null) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // An opacity of -1 is PixelFormat.OPAQUE; only fully opaque drawables get the 2-byte
            // RGB_565 format, while all others keep an alpha channel.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), (drawable.getOpacity() != -1) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } else {
            // Drawables without an intrinsic size report 0 or -1, and createBitmap rejects such
            // sizes, so a 1x1 bitmap is used instead.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        if (bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            // The drawable draws within its bounds, so they are set to fill the whole canvas
            // before drawing.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Saves the image currently shown in the WeChat QR ImageView; it throws if the view or its
     * drawable is null, for example when no QR code was loaded.
     */
    private final void saveQrCodeToPhone() {
        ImageView ivWeChatCode = (ImageView) findCachedView(R.id.tvScanWeChatMiniProgram);
        Intrinsics.checkExpressionValueIsNotNull(ivWeChatCode, "tvScanWeChatMiniProgram");
        Drawable drawable = ivWeChatCode.getDrawable();
        Intrinsics.checkExpressionValueIsNotNull(drawable, "tvScanWeChatMiniProgram.drawable");
        Bitmap bitmap = drawableToBitmap(drawable);

        if (bitmap != null) {
            // The fixed file name means every save targets the same name. When saveBitmap returns
            // false, no toast is shown.
            if (FileUtils.saveBitmap((Context)this, bitmap, "sfb_we_chat_auth_mini_program_code.jpg")) {
                Toast toast = Toast
                        .makeText((Context)PaymentTypeActivity.this, "图片已保存，快去微信识别认证吧！", Toast.LENGTH_SHORT);
                toast.show();
                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
            }
        } else {
            // Reached only when no bitmap could be produced.
            Toast toast = Toast
                    .makeText((Context)PaymentTypeActivity.this, "图片保存失败", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults, which occurs when the request is interrupted, counts as a
            // denial. After a denial, a rationale dialog appears only when the system asks for
            // one; otherwise nothing happens and the user is not prompted again.
            if (grantResults.length != 0 && grantResults[0] == 0) {
                saveQrCodeToPhone();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                (new AlertDialog.Builder((Context)this)).setMessage(com.talnevel.klehb.R.string.persission_save_photo).setPositiveButton((CharSequence)"OK", (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Re-requests with the same code 1, so the answer returns to this method;
                        // Cancel just dismisses the dialog.
                        ActivityCompat.requestPermissions((Activity)PaymentTypeActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    }
                })).setNegativeButton((CharSequence)"Cancel", (DialogInterface.OnClickListener)null).create().show();
            }
        }

    }

    @Override
    public void showToast(String message) {
        // A null message is silently ignored.
        if (message != null) {
            Toast toast = Toast.makeText((Context)PaymentTypeActivity.this, (CharSequence)message, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
        }
    }

    @Override
    public View findCachedView(int id) {
        // The map is created on first use, so lookups work whenever this is first called.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cachedView = (View) viewCache.get(id);
        // A missing id stores null, and get keeps returning null, so that id is looked up again
        // with findViewById on every call.
        if (cachedView == null) {
            cachedView = this.findViewById(id);
            viewCache.put(id, cachedView);
        }
        return cachedView;
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected int getLayoutId() {
        // The layout comes from the com.talnevel.klehb resources while view ids come from the
        // app's R, so this layout must define every id used above.
        return com.talnevel.klehb.R.layout.activity_payment_type;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Ignores the marker and delegates to the private constructor; INSTANCE is built through
         * it with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

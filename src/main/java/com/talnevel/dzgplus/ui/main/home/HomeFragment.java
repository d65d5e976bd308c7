package com.talnevel.dzgplus.ui.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.util.log.Logger;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.event.model.MessageEvent;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.adapter.HomeGridAdapter;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.data.cache.AppConfig;
import com.talnevel.dzgplus.data.cache.AppConfigStore;
import com.talnevel.dzgplus.data.account.AuthStatus;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.cache.SwitchStore;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.enums.GridItem;
import com.talnevel.dzgplus.data.api.LotteryTicketApi;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.pos.PosTradeType;
import com.talnevel.dzgplus.data.pos.PosTradeTypeBase;
import com.talnevel.dzgplus.data.response.BannerAdsResponse;
import com.talnevel.dzgplus.data.response.BusinessFillingStatusResponse;
import com.talnevel.dzgplus.data.response.DealActivityInfoResponse;
import com.talnevel.dzgplus.data.response.FastInMerchantQuotaResponse;
import com.talnevel.dzgplus.data.response.FlashPayResponse;
import com.talnevel.dzgplus.data.response.HomeActivityAwardResponse;
import com.talnevel.dzgplus.data.response.InsuranceSwitchResponse;
import com.talnevel.dzgplus.data.response.MarqueeTextResponse;
import com.talnevel.dzgplus.data.response.MerchantRateResponse;
import com.talnevel.dzgplus.data.response.ShopRegisterAddressResponse;
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse;
import com.talnevel.dzgplus.global.AppConstants;
import com.talnevel.dzgplus.global.GlobalState;
import com.talnevel.dzgplus.global.GlobalStore;
import com.talnevel.dzgplus.global.H5Launcher;
import com.talnevel.dzgplus.global.TerminalOperateType;
import com.talnevel.dzgplus.service.FlowLauncher;
import com.talnevel.dzgplus.service.chain.Action;
import com.talnevel.dzgplus.ui.account.card.QuickPayCardAuthActivity;
import com.talnevel.dzgplus.ui.appreciateService.AppreciateServiceListActivity;
import com.talnevel.dzgplus.ui.base.LoadingFragment;
import com.talnevel.dzgplus.ui.business_filling.BusinessFillingActivity;
import com.talnevel.dzgplus.ui.business_filling.BusinessFillingImageActivity;
import com.talnevel.dzgplus.ui.collection.SwipingCardActivity;
import com.talnevel.dzgplus.ui.main.EventRewardActivity;
import com.talnevel.dzgplus.ui.main.IncreaseQuotaActivity;
import com.talnevel.dzgplus.ui.main.cardvoucher.CardVoucherActivity;
import com.talnevel.dzgplus.ui.message.MessageActivity;
import com.talnevel.dzgplus.ui.redEnvelope.DeductRedEnvelopeActivity;
import com.talnevel.dzgplus.ui.redpacket.RedPacketActivity;
import com.talnevel.dzgplus.ui.scan.PaymentTypeActivity;
import com.talnevel.dzgplus.ui.security.CapitalSecurityActivity;
import com.talnevel.dzgplus.ui.terminal.ConnectTerminalActivity;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.dzgplus.ui.xinshanreceipt.MerchantInfoAuditActivity;
import com.talnevel.dzgplus.ui.xinshanreceipt.receipt.MerchantSetAmountActivity;
import com.talnevel.dzgplus.utils.banner.BannerImageLoader;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.dzgplus.widget.dialog.CallDialog;
import com.talnevel.dzgplus.widget.dialog.CommonDialog;
import com.talnevel.dzgplus.widget.dialog.DialogHelper;
import com.talnevel.dzgplus.widget.dialog.FlashPayDialog;
import com.talnevel.dzgplus.widget.dialog.IncreaseQuotaDialog;
import com.talnevel.dzgplus.widget.dialog.XinshanReceiptDialog;
import com.talnevel.klehb.R;
import com.talnevel.location.LocationInfo;
import com.talnevel.location.LocationListener;
import com.talnevel.location.LocationManager2;
import com.talnevel.location.LocationStatus;
import com.youth.banner.Banner;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One instance plays several roles: it is the view HomePresenter reports to, the click listener
 * for four header views and the grid, a location listener and the EasyPermissions callback target.
 * It is registered with EventBus and LocationManager2 in onCreateViewInit and removed from both in
 * onFragmentDestroy, so those two hooks must stay paired.
 */
public final class HomeFragment extends LoadingFragment
        implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, LocationListener,
        HomeContract.HomeView, EasyPermissions.PermissionCallbacks {
    /**
     * Static, so it survives this fragment instance and is reachable through Companion2.
     * onLocationSuccess sets it only when the fix carries a non-null city, and updateAddressInfo
     * reads its province, city, county and address, using an empty string for each part that is
     * missing.
     */
    private static LocationInfo locationInfo;
    static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomeFragment.class), "adShowModel", "getAdShowModel()Lcom/talnevel/dzgplus/data/model/IOrderModel;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HomeFragment.class), "appreciateServiceModel", "getAppreciateServiceModel()Lcom/talnevel/dzgplus/data/model/AppreciateServiceModel;"))};
    public static final Companion2 Companion = new Companion2(null);
    /**
     * Set to the code 300 or 304 trade type by showCardPayoutAction or showFlashCardPayoutAction
     * just before their check flow starts. startSwipingCardActivity puts it into the intent as the
     * "pos_trade_type" parcelable, so it stays null if neither payout action has run yet.
     */
    private PosTradeTypeBase posTradeType;
    private HomeGridAdapter gridAdapter;
    /**
     * Kept from the last onMarqueeLoaded call so that a tap on the notice line can open the page
     * at its url; while it is null the tap does nothing.
     */
    private MarqueeTextResponse marqueeResponse;
    /**
     * Created in onCreateViewInit. Every call site checks it for null first, so a request made
     * while it is null is dropped silently rather than failing.
     */
    private HomePresenter presenter;
    /**
     * Status string from the last flash pay response. The FLASH_PAY tile shows FlashPayDialog only
     * when it equals "0"; any other value, including null before the first response, shows the
     * shared CommonDialog instead.
     */
    private String flashPayStatus;
    /**
     * Reward progress card. It is looked up in onCreateViewInit rather than in initView, opens the
     * reward page through onClick, and onHomeActivityAwardLoaded decides whether it is shown.
     */
    private ConstraintLayout cashLayout;
    private TextView brandNameView;
    private TextView locationView;
    private ImageButton messageButton;
    private TextView broadcastView;
    private RecyclerView featureRecycler;
    private Banner bannerView;
    private Group addressGroup;
    private TextView targetNumView;
    private TextView totalAmountIntView;
    private TextView tradeAmountIntView;
    private TextView dateView;
    private TextView totalAmountDecimalView;
    private TextView tradeAmountDecimalView;
    /**
     * Emptied by clearViewCache when the view is destroyed; it may be null, which is why that
     * method checks it before clearing.
     */
    private HashMap viewCache;
    /**
     * Built on first use in showCommonDialogInternal and then reused, so every later call
     * reconfigures and reshows the same dialog object.
     */
    private CommonDialog commonDialog;
    /**
     * Every tile the grid can show, in display order. Entries are only removed here at first;
     * refreshHomeItems and event 1038 may add HOME_MEMBER_INTERESTS and HOME_CARD_VOUCHER back
     * with add, which appends at the end. For example, after both were removed and then restored,
     * they come back last, member interests before card voucher.
     */
    private ArrayList<GridItem> homeItems = CollectionsKt.arrayListOf(new GridItem[]{GridItem.CREDIT_CARD_PAYOUT,
            GridItem.FLASH_CARD_PAYOUT, GridItem.SWEEP_CODE_PAYOUT,
            GridItem.SWIPING_CARD, GridItem.CARD_AUTH,
            GridItem.CREDIT_CARD_APPLY, GridItem.SCAN_TYPE,
            GridItem.CAPITAL_SECURITY, GridItem.FLASH_PAY,
            GridItem.HOME_RED_PACKET, GridItem.HOME_BUSINESS_FILLING,
            GridItem.HOME_APPRECIATE_SERVICE, GridItem.HOME_XINSHAN_RECEIPT,
            GridItem.HOME_MEMBER_INTERESTS, GridItem.HOME_CARD_VOUCHER});
    /**
     * Builds an OrderModel bound to this fragment as the LifecycleProvider the first time
     * getHomeModel is called; loadMerchantRate and loadDealActivityInfo use it.
     */
    private final Lazy homeModel$delegate;
    /**
     * Lazily builds a LotteryTicketApi bound to this fragment's lifecycle on first access through
     * the delegate.
     */
    private final Lazy merchantModel$delegate;
    /**
     * Starts as an empty list and is replaced only by a non-empty ad list in setBannerData. The
     * banner click handler reads the clicked ad's link from it by position.
     */
    private List<BannerAdsResponse.AdInfo> adInfos;
    /**
     * Starts false in the constructor and becomes true in onRefreshPending.
     */
    private Boolean refreshPending;

    /**
     * Order matters here: the layout must be set before initView and the cashLayout lookup, since
     * bindClickListeners and initBanner work on those cached fields, and the presenter must exist
     * before the load calls, which skip their work while it is null.
     */
    @Override
    protected void onCreateViewInit(Bundle savedInstanceState) {
        super.onCreateViewInit(savedInstanceState);
        LayoutInflater layoutInflater = this.getLayoutInflater();
        this.setContentView(layoutInflater.inflate(R.layout.fragment_home, null));
        this.initView();
        // Subscribes onEventMainThread to EventBus; the matching unregister is in
        // onFragmentDestroy.
        EventBus.getDefault().register(this);
        this.presenter = new HomePresenter(this, this);
        // Must come before bindClickListeners, which attaches the click listener to this layout
        // only if it was found.
        cashLayout = (ConstraintLayout) getContentView().findViewById(R.id.conCash);
        this.initBanner();
        this.bindClickListeners();
        this.loadBannerAds();
        // setOnce(false) asks for repeated updates, and addListener routes results to
        // onLocationSuccess and onLocationError. Registration alone does not start locating;
        // getLocationInfo calls startLocation after the permission check.
        LocationManager2 locationManager = LocationManager2.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(locationManager, "instance");
        locationManager.setOnce(false);
        locationManager.addListener((LocationListener) this);
        this.loadMarqueeText();
        MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
        String shopId = ShopInfoStore.INSTANCE.getShopId();
        // Throws NullPointerException when no shop id is stored, so this screen expects a shop to
        // be known before it opens; the same check repeats before each later shop id or shop
        // number use.
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        String relationParams = merchantApi.queryOdShopRelation("klhb", shopId);
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.loadShopRelation(relationParams);
        }
        presenter = this.presenter;
        if (presenter != null) {
            // The Function0 passed here is RefreshLocationAction, whose invoke runs
            // refreshHomeItems. The grid is therefore first built when the presenter calls this
            // callback after the version check, unless onFlashPayLoaded rebuilds it first.
            presenter.checkAppVersion(ParamServiceProvider.instance.getParamService().queryAppVersion("klhb", AppConstants.DeviceInfo.INSTANCE.getAppVersion()), (Function0) (new HomeFragment.RefreshLocationAction()));
        }

        // Removed unconditionally, and no code in this class adds it back, so the grid does not
        // show this tile.
        homeItems.remove(GridItem.CAPITAL_SECURITY);

        merchantApi = ParamServiceProvider.instance.getParamService();
        shopId = ShopInfoStore.INSTANCE.getShopId();
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        // The fee query result feeds loadFlashPayStatus, whose answer comes back in
        // onFlashPayLoaded and may drop the FLASH_PAY tile and rebuild the grid.
        String feeText = merchantApi.queryShopFee(shopId);
        presenter = this.presenter;
        if (presenter != null) {
            presenter.loadFlashPayStatus(feeText);
        }
        // Both removals edit homeItems directly; the grid shows the result when refreshHomeItems
        // next builds it.
        this.removeBusinessFillingItem();
        this.removeAppreciateItem();
        this.loadHomeStatus();
        AppConfigStore appConfigStore = AppConfigStore.instance;
        AuthStatus authStatus = appConfigStore != null ? appConfigStore.getAuthStatus() : null;
        // The quota request needs all three: auth status AUTH_SUCCESS, a passed account and a
        // verified merchant. A missing AppConfigStore yields a null status, which fails the first
        // test. Event 301 repeats the same test.
        if (authStatus == AuthStatus.AUTH_SUCCESS && AccountInfo.instance.hasPassed() && AppConfig.instance.isMerchantVerified()) {
            MerchantApi creditApi = ParamServiceProvider.instance.getParamService();
            String creditShopId = ShopInfoStore.INSTANCE.getShopId();
            if (creditShopId == null) {
                Intrinsics.throwNpe();
            }

            String creditText = creditApi.queryShopCredit(creditShopId);
            HomePresenter creditPresenter = this.presenter;
            if (creditPresenter != null) {
                creditPresenter.loadMerchantQuota(creditText);
            }
        }

        MerchantApi awardApi = ParamServiceProvider.instance.getParamService();
        String shopNo = ShopInfoStore.INSTANCE.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }

        // The activity award is requested here and again in onFragmentResume, so the reward card
        // is refreshed each time the fragment resumes.
        String awardText = awardApi.queryShopByNo(shopNo);
        HomePresenter awardPresenter = this.presenter;
        if (awardPresenter != null) {
            awardPresenter.loadActivityAward(awardText);
        }

    }

    /**
     * Caches the view references used throughout the class. It reads from getContentView, so it
     * must run after setContentView; any id not found leaves its field null, and later code checks
     * each field before use.
     */
    private final void initView() {
        brandNameView = (TextView) getContentView().findViewById(R.id.tvBrandName);
        locationView = (TextView) getContentView().findViewById(R.id.tvLocation);
        messageButton = (ImageButton) getContentView().findViewById(R.id.ivMessage);
        broadcastView = (TextView) getContentView().findViewById(R.id.tvMainHomeBroadcast);
        featureRecycler = (RecyclerView) getContentView().findViewById(R.id.rvHomeFeature);
        bannerView = (Banner) getContentView().findViewById(R.id.bannerHomeTop);
        addressGroup = (Group) getContentView().findViewById(R.id.groupAddress);
        targetNumView = (TextView) getContentView().findViewById(R.id.tvTargetNum);
        totalAmountIntView = (TextView) getContentView().findViewById(R.id.tvTotalAmountMonth);
        tradeAmountIntView = (TextView) getContentView().findViewById(R.id.textView8);
        dateView = (TextView) getContentView().findViewById(R.id.tvDate);
        totalAmountDecimalView = (TextView) getContentView().findViewById(R.id.textView9);
        tradeAmountDecimalView = (TextView) getContentView().findViewById(R.id.tvAmountRight);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        ViewUtils.setTextOrHide(brandNameView, AppConfig.instance.getBrandName(), this.addressGroup);
        MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
        String shopNo = ShopInfoStore.INSTANCE.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }
        String awardText = merchantApi.queryShopByNo(shopNo);
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.loadActivityAward(awardText);
        }
    }

    /**
     * Queries the shop by shop number and asks the presenter to check the xinshan receipt state.
     */
    private final void loadHomeStatus() {
        MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
        String shopNo = ShopInfoStore.INSTANCE.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }
        String statusText = merchantApi.queryShopByShopNo(shopNo);
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            // Passes two callbacks: ShopNoticeCallback and one that removes the xinshan tile.
            // Removing the tile changes homeItems and notifies the grid if it has been built.
            // Otherwise the grid shows it after the next rebuild.
            presenter.checkXinshanReceipt(statusText, (Function0) ShopNoticeCallback.INSTANCE, (Function0) (new HomeFragment.RemoveXinshanItemAction()));
        }

    }

    /**
     * The dialog cannot be dismissed by back or outside touch; confirm starts showMerchantAudit
     * and then dismisses it, cancel only dismisses. handleXinshanShopStatus opens it when the shop
     * status is null or not one it recognizes.
     */
    private final void showXinshanDialog() {
        final XinshanReceiptDialog dialog = XinshanReceiptDialog.Companion.newInstance();
        FragmentActivity activity = this.getActivity();
        dialog.show(activity != null ? activity.getSupportFragmentManager() : null, "XinshanReceiptDialog");
        dialog.setCancelable(false);
        dialog.setOnConfirm((Function0) (new HomeFragment.XinshanDialogConfirmAction(dialog)));
        dialog.setOnCancel((Function0) (new HomeFragment.XinshanReceiptCancelAction(dialog)));
    }

    /**
     * Sends the merchant registration built from the shop number; the result goes to
     * MerchantAuditAction, which opens the audit screen in the "REGING" state.
     */
    private final void showMerchantAudit() {
        MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
        String shopNo = ShopInfoStore.INSTANCE.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }
        String auditText = merchantApi.queryMerchantByNo(shopNo);
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.registerXinshanMerchant(auditText, (Function1) (new HomeFragment.MerchantAuditAction()));
        }

    }

    /**
     * Removes the business filling tile when the filling status is null, empty or "N". Any other
     * value keeps it; for example "Y" leaves the tile in place.
     */
    private final void removeBusinessFillingItem() {
        CharSequence fillingStatus = (CharSequence) AppConfig.instance.getFillingStatus();
        if (fillingStatus == null || fillingStatus.length() == 0) {
            homeItems.remove(GridItem.HOME_BUSINESS_FILLING);
        } else if (Intrinsics.areEqual(AppConfig.instance.getFillingStatus(), "N")) {
            homeItems.remove(GridItem.HOME_BUSINESS_FILLING);
        }

    }

    private final void removeAppreciateItem() {
        homeItems.remove(GridItem.HOME_APPRECIATE_SERVICE);
    }

    /**
     * Each of the four views is wired to this fragment's onClick, which tells them apart by
     * comparing the clicked view with these same fields.
     */
    private final void bindClickListeners() {
        TextView locationView = this.locationView;
        if (locationView != null) {
            locationView.setOnClickListener(this);
        }

        ImageButton messageButton = this.messageButton;
        if (messageButton != null) {
            messageButton.setOnClickListener(this);
        }

        TextView broadcastView = this.broadcastView;
        if (broadcastView != null) {
            broadcastView.setOnClickListener(this);
        }

        ConstraintLayout cashLayout = this.cashLayout;
        if (cashLayout != null) {
            cashLayout.setOnClickListener(this);
        }

    }

    /**
     * Prunes homeItems by account, session, equity and VIP flags and then builds a new adapter
     * over it. It runs from the version check callback and from onFlashPayLoaded, so it can run
     * more than once; removals repeat harmlessly and the contains checks keep re-added tiles from
     * being duplicated.
     */
    private final void refreshHomeItems() {
        // A Bluetooth support flag of "0" hides the card swiping tile; event 402 applies the same
        // rule later.
        if (Intrinsics.areEqual(AccountInfo.instance.getBtSupport(), "0")) {
            homeItems.remove(GridItem.SWIPING_CARD);
        }

        // The session flag is compared with Boolean true, so both false and null remove the credit
        // card apply tile.
        if (!Intrinsics.areEqual(GlobalStore.INSTANCE.getSessionActive(), true)) {
            homeItems.remove(GridItem.CREDIT_CARD_APPLY);
        }

        // The two literals differ, so the comparison is false and only the else branch runs: the
        // credit card payout, flash card payout and sweep code payout tiles are removed.
        if (Intrinsics.areEqual("klhb", "sxzfm")) {
            homeItems.remove(GridItem.SWIPING_CARD);
            homeItems.remove(GridItem.SWEEP_CODE_PAYOUT);
        } else {
            homeItems.remove(GridItem.CREDIT_CARD_PAYOUT);
            homeItems.remove(GridItem.FLASH_CARD_PAYOUT);
            homeItems.remove(GridItem.SWEEP_CODE_PAYOUT);
        }

        // These literals also differ, so this test is true and FLASH_PAY is removed here on every
        // call.
        if (!Intrinsics.areEqual("klhb", "sxzf")) {
            homeItems.remove(GridItem.FLASH_PAY);
        }

        // The red packet tile is removed on every rebuild regardless of flags.
        homeItems.remove(GridItem.HOME_RED_PACKET);
        // Equity flag "1" ensures the member interests tile; then VIP status "2" removes the card
        // voucher, while any other status adds it if absent. For example flag "1" with status "0"
        // shows both tiles, flag "1" with status "2" shows only member interests, and any other
        // flag removes both. Event 1038 repeats this block.
        if (Intrinsics.areEqual(ShopInfoStore.INSTANCE.getShowEquityFlag(), "1")) {
            if (!homeItems.contains(GridItem.HOME_MEMBER_INTERESTS)) {
                homeItems.add(GridItem.HOME_MEMBER_INTERESTS);
            }

            if (Intrinsics.areEqual(ShopInfoStore.INSTANCE.getVipStatus(), "2")) {
                homeItems.remove(GridItem.HOME_CARD_VOUCHER);
            } else if (!homeItems.contains(GridItem.HOME_CARD_VOUCHER)) {
                homeItems.add(GridItem.HOME_CARD_VOUCHER);
            }
        } else {
            homeItems.remove(GridItem.HOME_MEMBER_INTERESTS);
            homeItems.remove(GridItem.HOME_CARD_VOUCHER);
        }

        // A fresh adapter is created over homeItems on each call and installed below with a
        // three-column GridLayoutManager; for example seven tiles fill three rows of 3, 3 and 1.
        this.gridAdapter = new HomeGridAdapter(this.homeItems);
        RecyclerView featureRecycler = this.featureRecycler;
        if (featureRecycler != null) {
            featureRecycler.setLayoutManager((RecyclerView.LayoutManager) (new GridLayoutManager((Context) this.getActivity(), 3)));
        }

        featureRecycler = this.featureRecycler;
        if (featureRecycler != null) {
            featureRecycler.setAdapter((RecyclerView.Adapter) this.gridAdapter);
        }

        HomeGridAdapter gridAdapter = this.gridAdapter;
        if (gridAdapter != null) {
            // onItemClick reads the tile as homeItems.get(position), so the adapter's positions
            // and homeItems must stay in the same order.
            gridAdapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) this);
        }

    }

    /**
     * On API 21 and later the banner is clipped to the outline from BannerOutlineProvider; below
     * that it is drawn unclipped. The gravity, style and image loader are set on every device.
     */
    private final void initBanner() {
        if (Build.VERSION.SDK_INT >= 21) {
            Banner bannerView = this.bannerView;
            if (bannerView != null) {
                bannerView.setOutlineProvider((ViewOutlineProvider) (new BannerOutlineProvider()));
            }

            bannerView = this.bannerView;
            if (bannerView != null) {
                bannerView.setClipToOutline(true);
            }
        }

        Banner bannerView = this.bannerView;
        if (bannerView != null) {
            bannerView.setIndicatorGravity(6);
        }

        bannerView = this.bannerView;
        if (bannerView != null) {
            bannerView.setBannerStyle(1);
        }

        bannerView = this.bannerView;
        if (bannerView != null) {
            bannerView.setImageLoader((com.youth.banner.loader.ImageLoaderInterface) (new BannerImageLoader()));
        }

    }

    @Override
    public void onRefreshPending() {
        this.refreshPending = true;
    }

    @Override
    public void showStatus(BusinessFillingStatusResponse data) {
        this.handleBusinessFillingStatus(data);
    }

    /**
     * Called from the location label tap and from event 2000. EasyPermissions calls a method
     * marked with this annotation again once request code 100 is granted, so the method resumes
     * itself after the permission prompt.
     */
    @AfterPermissionGranted(100)
    public final void getLocationInfo() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        // Without fine location permission, this asks for it with code 100 and returns; the label
        // keeps its old text until the answer arrives in onPermissionsGranted or
        // onPermissionsDenied.
        if (!EasyPermissions.hasPermissions((Context) activity, "android.permission.ACCESS_FINE_LOCATION")) {
            EasyPermissions.requestPermissions((Fragment) this, this.getString(R.string.rationale_location), 100, "android.permission.ACCESS_FINE_LOCATION");
            return;
        }
        TextView locationView = this.locationView;
        if (locationView != null) {
            // Placeholder that stays until onLocationSuccess or onLocationError replaces it.
            locationView.setText((CharSequence) "定位中...");
        }

        LocationManager2 locationManager = LocationManager2.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(locationManager, "instance");
        locationManager.setOnce(false);
        locationManager.startLocation();
    }

    @Override
    public void onClick(View view) {
        // Views are compared with the cached fields; a view that matches none of the four does
        // nothing.
        if (Intrinsics.areEqual(view, this.locationView)) {
            this.getLocationInfo();
        } else if (Intrinsics.areEqual(view, this.messageButton)) {
            Pair[] pairs = new Pair[0];
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            AnkoInternals.internalStartActivity((Context) activity, MessageActivity.class, pairs);
        } else if (Intrinsics.areEqual(view, this.broadcastView)) {
            // Does nothing until a marquee has loaded with a url. The page address gets the shop
            // number and name appended as a query, for example url "x", shop "S1", name "A" gives
            // "x?shopNo=S1&shopName=A".
            MarqueeTextResponse marquee = this.marqueeResponse;
            if (marquee != null) {
                String url = marquee.getUrl();
                if (url != null) {
                    H5Launcher launcher = H5Launcher.INSTANCE;
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }

                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                    launcher.openWebPage((Context) activity, "通知",
                            url + "?shopNo=" + ShopInfoStore.INSTANCE.getShopNo() + "&shopName=" + ShopInfoStore.INSTANCE.getShopName());
                }
            }
        } else if (Intrinsics.areEqual(view, this.cashLayout)) {
            // The reward page is opened only when FlowLauncher.runAllChecksB calls the action's
            // call method.
            FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
            Action action = (Action) (new Action() {
                @Override
                public void call() {
                    // The reward page address carries the access token as the Authorization query
                    // value and the shop number as shopNo.
                    StringBuilder builder = (new StringBuilder()).append("https://h5.portal.example/external-H5/#/brushRewards?Authorization=");
                    AppConfig config = AppConfig.instance;
                    String url = builder.append(config != null ? config.getAccessToken() : null).append("&shopNo=").append(ShopInfoStore.INSTANCE.getShopNo()).toString();
                    Context ctx = HomeFragment.this.getContext();
                    // getContext is checked because the action may run after the fragment has left
                    // its activity; in that case nothing opens.
                    if (ctx != null) {
                        Pair[] pairs = new Pair[]{TuplesKt.to("url", url), TuplesKt.to("title", "刷够返奖励")};
                        AnkoInternals.internalStartActivity(ctx, CommonH5Activity.class, pairs);
                    }
                }
            });
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
            flowLauncher.runAllChecksB(action, activity);
        }
    }

    /**
     * A fix counts as success only with non-null data and city. Then the static location and label
     * are updated, and, when a shop id exists, the registered address is requested for the city
     * comparison in onShopRegisterAddressLoaded.
     */
    @Override
    public void onLocationSuccess(LocationStatus status, LocationInfo data) {
        if (data != null) {
            String city = data.getCity();
            if (city != null) {
                locationInfo = data;
                TextView locationView = this.locationView;
                if (locationView != null) {
                    locationView.setText((CharSequence) city);
                }

                // A missing or empty shop id returns here, after the city is shown but before
                // GlobalState.locationInfo is updated.
                CharSequence currentShopId = (CharSequence) ShopInfoStore.INSTANCE.getShopId();
                if (currentShopId == null || currentShopId.length() == 0) {
                    return;
                }

                MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
                String shopId = ShopInfoStore.INSTANCE.getShopId();
                if (shopId == null) {
                    Intrinsics.throwNpe();
                }

                // The limit query result is what loadShopRegisterAddress sends; its answer comes
                // back in onShopRegisterAddressLoaded.
                String limitText = merchantApi.queryShopLimit(shopId);
                HomePresenter presenter = this.presenter;
                // Without a presenter this falls through to the failure branch below
                if (presenter != null) {
                    presenter.loadShopRegisterAddress(limitText);
                    GlobalState.locationInfo = data;
                    return;
                }
            }
        }

        // Reached for null data, a null city or a null presenter. GlobalState.locationInfo still
        // receives data here, which may be null or a fix without a city.
        Logger.d("HomeFragment", "获取位置信息失败");
        TextView locationView = this.locationView;
        if (locationView != null) {
            locationView.setText((CharSequence) "定位失败，点击重试");
        }

        GlobalState.locationInfo = data;
    }

    /**
     * Fetches the merchant's fee settings; on success the fees are copied into GlobalState and the
     * card swiping screen opens, while on error only a toast with the server message appears. Card
     * payout and the flash card payout fallback both end here.
     */
    private final void loadMerchantRate() {
        OrderModel orderModel = this.getHomeModel();
        String shopId = ShopInfoStore.INSTANCE.getShopId();
        if (shopId == null) {
            Intrinsics.throwNpe();
        }

        orderModel.getMerchantRate("201710", shopId, (ResponseCallback) (new ResponseCallback<MerchantRateResponse>() {
            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                String msg = throwable.getMsg();
                Intrinsics.checkExpressionValueIsNotNull(msg, "throwable.msg");
                FragmentActivity activity = HomeFragment.this.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                Toast toast = Toast.makeText((Context) activity, (CharSequence) msg, Toast.LENGTH_SHORT);
                toast.show();
                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            @Override
            public void onSuccess(MerchantRateResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                // Each of the four fee sections is optional. A missing section leaves the matching
                // GlobalState fields with whatever an earlier call stored.
                MerchantRateResponse.SHOPFEEJSDBean jsdBean = t.getShopfeejsd();
                if (jsdBean != null) {
                    GlobalState.jsdDebitCardFee = jsdBean.getDebitcardfee();
                    GlobalState.jsdDebitCardTop = jsdBean.getDebitcardtop();
                    GlobalState.jsdCreditCardFee = jsdBean.getCreditcardfee();
                    GlobalState.jsdCreditCardTop = jsdBean.getCreditcardtop();
                }

                MerchantRateResponse.SHOPCASHFEEBean cashFeeBean = t.getShopcashfee();
                if (cashFeeBean != null) {
                    GlobalState.qpDebitCardLowestFee = cashFeeBean.getQpdebitcardlowestfee();
                    GlobalState.qpCreditCardLowestFee = cashFeeBean.getQpcreditcardlowestfee();
                }

                MerchantRateResponse.NCPAYORGSHOPFEEBean xinshanBean = t.getNcpayorgshopfee();
                if (xinshanBean != null) {
                    GlobalState.ncpayDebitCardFee = xinshanBean.getDebitcardfee();
                    GlobalState.ncpayDebitCardPayFee = xinshanBean.getDebitcardpayfee();
                    GlobalState.ncpayCreditCardFee = xinshanBean.getCreditcardfee();
                    GlobalState.ncpayCreditCardPayFee = xinshanBean.getCreditcardpayfee();
                }

                MerchantRateResponse.SHOPCOMMONFEEBean commonFeeBean = t.getShopcommonfee();
                if (commonFeeBean != null) {
                    GlobalState.commonDebitCardFee = commonFeeBean.getDebitcardfee();
                    GlobalState.commonDebitCardTop = commonFeeBean.getDebitcardtop();
                    GlobalState.commonCreditCardFee = commonFeeBean.getCreditcardfee();
                    GlobalState.commonCreditCardTop = commonFeeBean.getCreditcardtop();
                }

                // Opens the swiping screen only after every present fee section has been stored,
                // and with posTradeType as set by the payout action that started this request.
                HomeFragment.this.startSwipingCardActivity();
            }
        }));
    }

    /**
     * Records the status for the FLASH_PAY tile. Only an open status of "0" changes the grid: the
     * tile is removed and the grid rebuilt; for example "1" leaves it untouched. Null data leaves
     * flashPayStatus null.
     */
    @Override
    public void onFlashPayLoaded(FlashPayResponse data) {
        this.flashPayStatus = data != null ? data.getStatus() : null;
        String openStatus = data != null ? data.getOpenStatus() : null;
        if (Intrinsics.areEqual(openStatus, "0")) {
            homeItems.remove(GridItem.FLASH_PAY);
            this.refreshHomeItems();
        }

    }

    /**
     * Only edits homeItems; the grid shows the change on its next rebuild or notifyDataSetChanged.
     */
    @Override
    public void onRedPacketRemoved() {
        homeItems.remove(GridItem.HOME_RED_PACKET);
    }

    /**
     * Called for the flash card payout. An activity mark "1" with status "0" only asks the user to
     * swipe a card. Every other combination, or an error, goes to the rate lookup. On error,
     * the rate lookup runs as well.
     */
    private final void loadDealActivityInfo() {
        OrderModel orderModel = this.getHomeModel();
        MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
        String shopId = ShopInfoStore.INSTANCE.getShopId();
        if (shopId == null) {
            Intrinsics.throwNpe();
        }

        // A stored terminal number is required, as the shop id is; a null value throws
        // NullPointerException before any request.
        String terminalNo = AccountInfo.instance.getTerminalNo();
        if (terminalNo == null) {
            Intrinsics.throwNpe();
        }

        String params = merchantApi.dealActivityParams(shopId, terminalNo);
        orderModel.getDealActivityInfo(params, (ResponseCallback) (new ResponseCallback<DealActivityInfoResponse>() {
            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                HomeFragment.this.loadMerchantRate();
            }

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
            }

            @Override
            public void onSuccess(DealActivityInfoResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                if (Intrinsics.areEqual(t.getMark(), "1")) {
                    if (Intrinsics.areEqual(t.getStatus(), "0")) {
                        FragmentActivity activity = HomeFragment.this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        Toast toast = Toast.makeText((Context) activity, "请点击刷卡收款", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                    } else {
                        HomeFragment.this.loadMerchantRate();
                    }
                } else {
                    HomeFragment.this.loadMerchantRate();
                }

            }
        }));
    }

    /**
     * Each call resets the same settings and listener on the single CommonDialog instance and
     * shows it under the tag "dialogFlashPay"; both the confirm and cancel buttons just dismiss
     * it.
     */
    private final void showCommonDialogInternal() {
        if (this.commonDialog == null) {
            this.commonDialog = CommonDialog.Companion.newInstance();
        }

        CommonDialog dialog = this.commonDialog;
        if (dialog != null) {
            dialog.setCancelableOnTouchOutside(false);
        }

        dialog = this.commonDialog;
        if (dialog != null) {
            dialog.setConfirmText("关闭");
        }

        dialog = this.commonDialog;
        if (dialog != null) {
            dialog.setMessage("开通请求已受理");
        }

        dialog = this.commonDialog;
        if (dialog != null) {
            dialog.setListener((CommonDialog.ConfirmListener) (new CommonDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    CommonDialog shown = HomeFragment.this.commonDialog;
                    if (shown != null) {
                        shown.dismiss();
                    }

                }

                @Override
                public void cancel() {
                    CommonDialog shown = HomeFragment.this.commonDialog;
                    if (shown != null) {
                        shown.dismiss();
                    }

                }
            }));
        }

        dialog = this.commonDialog;
        if (dialog != null) {
            FragmentActivity activity = this.getActivity();
            dialog.show(activity != null ? activity.getSupportFragmentManager() : null, "dialogFlashPay");
        }

    }

    /**
     * Non-cancelable; yes sends the open request through FlashPayDialogConfirmAction, no only
     * dismisses. Shown by the FLASH_PAY tile when flashPayStatus is "0".
     */
    private final void showXinshanDialogFlashPay() {
        final FlashPayDialog dialog = FlashPayDialog.factory.newInstance();
        FragmentActivity activity = this.getActivity();
        dialog.show(activity != null ? activity.getSupportFragmentManager() : null, "FlashPayDialog");
        dialog.setCancelable(false);
        dialog.setYesClickListener((Function0) (new HomeFragment.FlashPayDialogConfirmAction(dialog)));
        dialog.setNoClickListener((Function0) (new FlashPayCancelAction(dialog)));
    }

    /**
     * Uses the same fragment tag as the flash pay dialog. Confirm opens IncreaseQuotaActivity and
     * dismisses; cancel only dismisses.
     */
    private final void showIncreaseQuotaDialog(FastInMerchantQuotaResponse data) {
        final IncreaseQuotaDialog dialog = IncreaseQuotaDialog.factory.newInstance(data);
        FragmentActivity activity = this.getActivity();
        dialog.show(activity != null ? activity.getSupportFragmentManager() : null, "FlashPayDialog");
        dialog.setCancelable(false);
        dialog.setYesClickListener((Function0) (new HomeFragment.IncreaseQuotaConfirmAction(dialog)));
        dialog.setNoClickListener((Function0) (new IncreaseQuotaCancelAction(dialog)));
    }

    /**
     * Reloads the flash pay status so that onFlashPayLoaded can apply the new open state to the
     * grid, then tells the user the request was accepted.
     */
    @Override
    public void onQuotaRequestSuccess() {
        MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
        String shopId = ShopInfoStore.INSTANCE.getShopId();
        if (shopId == null) {
            Intrinsics.throwNpe();
        }

        String feeText = merchantApi.queryShopFee(shopId);
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.loadFlashPayStatus(feeText);
        }

        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        Toast toast = Toast.makeText((Context) activity, "开通请求已受理", Toast.LENGTH_SHORT);
        toast.show();
        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
    }

    @Override
    public void showToast(String message) {
        // A null message shows nothing.
        if (message != null) {
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            Toast toast = Toast.makeText((Context) activity, (CharSequence) message, Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
        }
    }

    @Override
    public void onFastInMerchantQuotaLoaded(FastInMerchantQuotaResponse data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Both conditions must hold: register source "fastin" and image report status "0". For
        // example source "fastin" with status "1" shows no dialog.
        if (Intrinsics.areEqual(data.getRegisterSource(), "fastin") && Intrinsics.areEqual(data.getImgReportStatus(), "0")) {
            this.showIncreaseQuotaDialog(data);
        }

    }

    @Override
    public void onHomeActivityAwardLoaded(HomeActivityAwardResponse data) {
        // Visibility set in this first block is then replaced by the target status test below,
        // which always either shows or hides the card.
        if (Intrinsics.areEqual(SwitchStore.instance.getTargetSwitch(), "1")) {
            if (Intrinsics.areEqual(AppConfig.instance.getAwardStatus(), "1")) {
                ConstraintLayout cashLayout = this.cashLayout;
                if (cashLayout != null) {
                    ViewUtils.show((View) cashLayout);
                }
            } else {
                ConstraintLayout cashLayout = this.cashLayout;
                if (cashLayout != null) {
                    ViewUtils.hide((View) cashLayout);
                }
            }
        } else {
            ConstraintLayout cashLayout = this.cashLayout;
            if (cashLayout != null) {
                ViewUtils.hide((View) cashLayout);
            }
        }

        // Target status "4" hides the reward card
        if ((data != null ? data.getTargetStatus() : null) != null && !Intrinsics.areEqual(data != null ? data.getTargetStatus() : null, "4")) {
            ConstraintLayout cashLayout = this.cashLayout;
            if (cashLayout != null) {
                ViewUtils.show((View) cashLayout);
            }
        } else {
            ConstraintLayout cashLayout = this.cashLayout;
            if (cashLayout != null) {
                ViewUtils.hide((View) cashLayout);
            }
        }

        // The stage label wraps the target number, for example 2 becomes "第2阶段".
        TextView targetNumView = this.targetNumView;
        if (targetNumView != null) {
            targetNumView.setText((CharSequence) (new StringBuilder().append('第')
                    .append(data != null ? data.getTargetNum() : null).append("阶段").toString()));
        }

        TextView dateView = this.dateView;
        if (dateView != null) {
            dateView.setText((CharSequence) (new StringBuilder().append("考核时间：")
                    .append(data != null ? data.getAssessTime() : null).toString()));
        }

        // An amount containing a dot is split in two views: "1234.56" puts "1234." in the integer
        // view and "56" in the decimal view. An amount without a dot goes whole into the integer
        // view and the decimal view keeps its earlier text.
        String totalAmountMonth;
        if (data != null && (totalAmountMonth = data.getTotalAmountMonth()) != null && StringsKt.contains((CharSequence) totalAmountMonth, (CharSequence) ".", false)) {
            String totalText = data.getTotalAmountMonth();
            List parts;
            if (totalText != null) {
                parts = StringsKt.split((CharSequence) totalText, new String[]{"."}, false, 0);
            } else {
                parts = null;
            }

            TextView totalIntView = this.totalAmountIntView;
            if (totalIntView != null) {
                totalIntView.setText((CharSequence) (new StringBuilder().append(parts != null ? (String) parts.get(0) : null)
                        .append('.').toString()));
            }

            TextView totalDecimalView = this.totalAmountDecimalView;
            if (totalDecimalView != null) {
                totalDecimalView.setText((CharSequence) (parts != null ? (String) parts.get(1) : null));
            }
        } else {
            TextView totalIntView = this.totalAmountIntView;
            if (totalIntView != null) {
                totalIntView.setText((CharSequence) (data != null ? data.getTotalAmountMonth() : null));
            }
        }

        // The trade amount is split the same way; the return skips the whole-value fallback below,
        // which also runs when data is null.
        if (data != null) {
            String tradeAmountTotal = data.getTradeAmountTotal();
            if (tradeAmountTotal != null && StringsKt.contains((CharSequence) tradeAmountTotal, (CharSequence) ".", false)) {
                String tradeText = data.getTradeAmountTotal();
                List parts;
                if (tradeText != null) {
                    parts = StringsKt.split((CharSequence) tradeText, new String[]{"."}, false, 0);
                } else {
                    parts = null;
                }

                TextView tradeIntView = this.tradeAmountIntView;
                if (tradeIntView != null) {
                    tradeIntView.setText((CharSequence) (new StringBuilder().append(parts != null ? (String) parts.get(0) : null)
                            .append('.').toString()));
                }

                TextView tradeDecimalView = this.tradeAmountDecimalView;
                if (tradeDecimalView != null) {
                    tradeDecimalView.setText((CharSequence) (parts != null ? (String) parts.get(1) : null));
                }
                return;
            }
        }

        TextView tradeIntView = this.tradeAmountIntView;
        if (tradeIntView != null) {
            tradeIntView.setText((CharSequence) (data != null ? data.getTradeAmountTotal() : null));
        }

    }

    /**
     * Passes the payout trade type chosen earlier as the "pos_trade_type" extra; no screen opens
     * if the fragment has no activity.
     */
    public final void startSwipingCardActivity() {
        Intent swipingCardIntent = new Intent((Context) this.getActivity(), SwipingCardActivity.class);
        Bundle data = new Bundle();
        data.putParcelable("pos_trade_type", (Parcelable) this.posTradeType);
        Logger.d("HomeFragment", this.posTradeType);
        swipingCardIntent.putExtras(data);
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            activity.startActivity(swipingCardIntent);
        }

    }

    @Override
    public void onLocationError(LocationStatus status, int errCode, String errMsg) {
        TextView locationView = this.locationView;
        if (locationView != null) {
            locationView.setText((CharSequence) "定位失败，点击重试");
        }

    }

    @Override
    protected void onFragmentDestroy() {
        super.onFragmentDestroy();
        LocationManager2.getInstance().removeListener((LocationListener) this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        GridItem gridItem = homeItems.get(position);
        switch (gridItem) {
            case FLASH_CARD_PAYOUT:
                this.showFlashCardPayoutAction();
                break;
            case SWEEP_CODE_PAYOUT:
            // These two tiles share one branch and only show a "敬请期待" toast.
            case CREDIT_CARD_APPLY: {
                FragmentActivity activity = this.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                Toast toast = Toast.makeText((Context) activity, "敬请期待", Toast.LENGTH_SHORT);
                toast.show();
                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                break;
            }
            // After the launcher's checks, loadShopStatusNo asks for the filling status, which
            // returns through showStatus to handleBusinessFillingStatus.
            case HOME_BUSINESS_FILLING: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        HomeFragment.this.loadShopStatusNo();
                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runWithoutRealNameInfoCheck(action, activity);
                break;
            }
            case HOME_APPRECIATE_SERVICE: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        Pair[] pairs = new Pair[0];
                        FragmentActivity activity = HomeFragment.this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, AppreciateServiceListActivity.class, pairs);
                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runWithoutTerminalCheck(action, activity);
                break;
            }
            // The xinshan shop query uses the org number and shop number; the answer goes to
            // XinshanShopInfoAction, which stores the xinshan shop number and then routes by shop
            // status. Only the shop number is checked for null before the call.
            case HOME_XINSHAN_RECEIPT: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        HomePresenter presenter = HomeFragment.this.presenter;
                        if (presenter != null) {
                            MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
                            String orgNo = ShopInfoStore.INSTANCE.getOrgNo();
                            String shopNo = ShopInfoStore.INSTANCE.getShopNo();
                            if (shopNo == null) {
                                Intrinsics.throwNpe();
                            }
                            presenter.loadXinshanShopInfo(merchantApi.queryShopByApp(orgNo, shopNo), (Function1) (new HomeFragment.XinshanShopInfoAction()));
                        }

                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runAllChecksC(action, activity);
                break;
            }
            // The VIP status picks the page: "2" opens the introduction page, "0" the opening
            // page, and any other value, including null, the VIP area page; each address gets the
            // same shop and VIP parameters from buildVipParams.
            case HOME_MEMBER_INTERESTS: {
                Intent intent = new Intent(this.getContext(), CommonH5Activity.class);
                String vipStatus = ShopInfoStore.INSTANCE.getVipStatus();
                if (Intrinsics.areEqual(vipStatus, "2")) {
                    intent.putExtra("url", "https://h5.portal.example/sxzs/dist/#/memberBenefit/vipIntroduction?from=1" + Companion.buildVipParams(ShopInfoStore.INSTANCE.getShopNo(), ShopInfoStore.INSTANCE.getShopName(), ShopInfoStore.INSTANCE.getVipType()));
                } else if (Intrinsics.areEqual(vipStatus, "0")) {
                    intent.putExtra("url", "https://h5.portal.example/sxzs/dist/#/memberBenefit/openvip?from=1" + Companion.buildVipParams(ShopInfoStore.INSTANCE.getShopNo(), ShopInfoStore.INSTANCE.getShopName(), ShopInfoStore.INSTANCE.getVipType()));
                } else {
                    intent.putExtra("url", "https://h5.portal.example/sxzs/dist/#/memberBenefit/viparea?from=1" + Companion.buildVipParams(ShopInfoStore.INSTANCE.getShopNo(), ShopInfoStore.INSTANCE.getShopName(), ShopInfoStore.INSTANCE.getVipType()));
                }

                this.startActivity(intent);
                break;
            }
            case HOME_CARD_VOUCHER: {
                Pair[] pairs = new Pair[0];
                FragmentActivity activity = this.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                AnkoInternals.internalStartActivity((Context) activity, CardVoucherActivity.class, pairs);
                break;
            }
            case HOME_EVENT_REWARD: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        Pair[] pairs = new Pair[0];
                        FragmentActivity activity = HomeFragment.this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, EventRewardActivity.class, pairs);
                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runAllChecks(action, activity);
                break;
            }
            case HOME_RED_PACKET: {
                Pair[] pairs = new Pair[0];
                FragmentActivity activity = this.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                AnkoInternals.internalStartActivity((Context) activity, RedPacketActivity.class, pairs);
                break;
            }
            // The dialog choice is made when the launcher runs the action, using the
            // flashPayStatus stored by the last onFlashPayLoaded.
            case FLASH_PAY: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        if (Intrinsics.areEqual(HomeFragment.this.flashPayStatus, "0")) {
                            HomeFragment.this.showXinshanDialogFlashPay();
                        } else {
                            HomeFragment.this.showCommonDialogInternal();
                        }

                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runAllChecksB(action, activity);
                break;
            }
            // Sets the code 300 trade type and, after the checks, loads the merchant rate before
            // the swiping screen opens.
            case CREDIT_CARD_PAYOUT:
                this.showCardPayoutAction();
                break;
            case SWIPING_CARD: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        // Opens the terminal connection screen with TYPE_DEALING as its
                        // operate_type extra.
                        Pair[] pairs = new Pair[]{TuplesKt.to("operate_type", TerminalOperateType.TYPE_DEALING)};
                        FragmentActivity activity = HomeFragment.this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, ConnectTerminalActivity.class, pairs);
                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runAllChecks(action, activity);
                break;
            }
            case DEDUCT_RED_ENVELOPE: {
                Pair[] pairs = new Pair[0];
                FragmentActivity activity = this.requireActivity();
                Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                AnkoInternals.internalStartActivity((Context) activity, DeductRedEnvelopeActivity.class, pairs);
                break;
            }
            case CAPITAL_SECURITY: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        Pair[] pairs = new Pair[0];
                        FragmentActivity activity = HomeFragment.this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, CapitalSecurityActivity.class, pairs);
                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runAllChecksB(action, activity);
                break;
            }
            case SCAN_TYPE: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        Pair[] pairs = new Pair[0];
                        FragmentActivity activity = HomeFragment.this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, PaymentTypeActivity.class, pairs);
                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runAllChecksB(action, activity);
                break;
            }
            case CARD_AUTH: {
                FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
                Action action = (Action) (new Action() {
                    @Override
                    public void call() {
                        Pair[] pairs = new Pair[0];
                        FragmentActivity activity = HomeFragment.this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, QuickPayCardAuthActivity.class, pairs);
                    }
                });
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
                flowLauncher.runWithoutTerminalCheck(action, activity);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Maps the xinshan shop status to the audit screen: review states open it as "REGING", refusal
     * states as "FAIL", and success states store the contract status and shop number first. For
     * example "NO_PASS" opens the "FAIL" state. Null data, a null status or any unlisted status
     * falls through to the xinshan dialog.
     */
    private final void handleXinshanShopStatus(XinShanShopInfoResponse data) {
        if (data != null) {
            String shopStatus = data.getShopStatus();
            if (shopStatus != null) {
                switch (shopStatus) {
                    case "CHECKING":
                    case "REGING":
                    case "INIT": {
                        // Registration still under review
                        Pair[] pairs = new Pair[]{TuplesKt.to("shopStatus", "REGING")};
                        FragmentActivity activity = this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, MerchantInfoAuditActivity.class, pairs);
                        return;
                    }
                    case "REFUSE":
                    case "NO_PASS":
                    case "ESIGN_FAIL":
                    case "FAIL": {
                        Pair[] pairs = new Pair[]{TuplesKt.to("shopStatus", "FAIL")};
                        FragmentActivity activity = this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, MerchantInfoAuditActivity.class, pairs);
                        return;
                    }
                    case "SUCCESS":
                    case "COMPLEMENT":
                    case "PASS":
                    case "ESIGN_SUCCESS": {
                        ShopInfoStore.INSTANCE.setContractStatus(data.getContractStatus());
                        ShopInfoStore.INSTANCE.setXinshanshopNo(data.getXinshanshopNo());
                        // An open pay status of "1" goes straight to the amount screen; any other
                        // value, for example "0", opens the audit screen in the "SUCCESS" state.
                        if (Intrinsics.areEqual(data.getOpenXinshanPayStatus(), "1")) {
                            Pair[] pairs = new Pair[0];
                            FragmentActivity activity = this.requireActivity();
                            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                            AnkoInternals.internalStartActivity((Context) activity, MerchantSetAmountActivity.class, pairs);
                            return;
                        }
                        Pair[] pairs = new Pair[]{TuplesKt.to("shopStatus", "SUCCESS")};
                        FragmentActivity activity = this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, MerchantInfoAuditActivity.class, pairs);
                        return;
                    }
                    default:
                        break;
                }
            }
        }

        this.showXinshanDialog();
    }

    /**
     * Routes by the filling response code: "99" opens the filling screen as failed with its
     * message, "02" as not yet audited, "00" moves to the photo stage, and any other code or null
     * data also opens it as not audited.
     */
    private final void handleBusinessFillingStatus(BusinessFillingStatusResponse data) {
        Logger.d("HomeFragment", String.valueOf(String.valueOf(data)));
        String ylrspcode = data != null ? data.getYlrspcode() : null;
        if (ylrspcode != null) {
            switch (ylrspcode) {
                case "99": {
                    String reason = data != null ? data.getYlrspmsg() : null;
                    // A "99" response must carry a message; a null one throws NullPointerException
                    // before any screen opens.
                    if (reason == null) {
                        Intrinsics.throwNpe();
                    }
                    Pair[] pairs = new Pair[]{TuplesKt.to("AuditState", "audit_fail"), TuplesKt.to("audit_fail_reason", reason)};
                    FragmentActivity activity = this.requireActivity();
                    Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                    AnkoInternals.internalStartActivity((Context) activity, BusinessFillingActivity.class, pairs);
                    return;
                }
                case "02": {
                    Pair[] pairs = new Pair[]{TuplesKt.to("AuditState", "no_audit")};
                    FragmentActivity activity = this.requireActivity();
                    Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                    AnkoInternals.internalStartActivity((Context) activity, BusinessFillingActivity.class, pairs);
                    return;
                }
                case "00": {
                    // Basic info accepted, the next step depends on the photo review code
                    String merchantType = data != null ? data.getMerchanttype() : null;
                    CharSequence photoCode = (CharSequence) (data != null ? data.getPhotorspcode() : null);
                    // An empty photo code opens the photo upload screen for the merchant type,
                    // which must then be non-null.
                    if (photoCode == null || photoCode.length() == 0) {
                        if (merchantType == null) {
                            Intrinsics.throwNpe();
                        }
                        Pair[] pairs = new Pair[]{TuplesKt.to("MERCHANTNAME", merchantType)};
                        FragmentActivity activity = this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, BusinessFillingImageActivity.class, pairs);
                        return;
                    }
                    // Photo code "99" reopens the upload screen with the failure reason; "02"
                    // shows the filling screen as auditing and "00" as audit success. Any other
                    // photo code opens nothing, because the return after these tests ends the
                    // method.
                    if (Intrinsics.areEqual(data != null ? data.getPhotorspcode() : null, "99")) {
                        if (merchantType == null) {
                            Intrinsics.throwNpe();
                        }
                        String photoMsg = data != null ? data.getPhotorspmsg() : null;
                        if (photoMsg == null) {
                            Intrinsics.throwNpe();
                        }
                        Pair[] pairs = new Pair[]{TuplesKt.to("MERCHANTNAME", merchantType),
                                TuplesKt.to("image_upload_fail", "image_upload_fail"),
                                TuplesKt.to("image_upload_fail_reason", photoMsg)};
                        FragmentActivity activity = this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, BusinessFillingImageActivity.class, pairs);
                        return;
                    }
                    if (Intrinsics.areEqual(data != null ? data.getPhotorspcode() : null, "02")) {
                        Pair[] pairs = new Pair[]{TuplesKt.to("AuditState", "auditing")};
                        FragmentActivity activity = this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, BusinessFillingActivity.class, pairs);
                        return;
                    }
                    if (Intrinsics.areEqual(data != null ? data.getPhotorspcode() : null, "00")) {
                        Pair[] pairs = new Pair[]{TuplesKt.to("AuditState", "audit_success")};
                        FragmentActivity activity = this.requireActivity();
                        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                        AnkoInternals.internalStartActivity((Context) activity, BusinessFillingActivity.class, pairs);
                    }
                    return;
                }
                default:
                    break;
            }
        }

        Pair[] pairs = new Pair[]{TuplesKt.to("AuditState", "no_audit")};
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        AnkoInternals.internalStartActivity((Context) activity, BusinessFillingActivity.class, pairs);
    }

    /**
     * Requests the business filling status by shop number; the result arrives in showStatus.
     */
    private final void loadShopStatusNo() {
        MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
        String shopNo = ShopInfoStore.INSTANCE.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }

        String param = merchantApi.queryShopByNo(shopNo);
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.loadBusinessFillingStatus(param);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Intrinsics.checkParameterIsNotNull(perms, "perms");
        FragmentActivity host = this.getActivity();
        if (host == null) {
            Intrinsics.throwNpe();
        }

        // A permanently denied permission leads to the system settings prompt with request code
        // 101; otherwise a plain notice explains the denial. In both cases the label becomes a
        // tap-to-retry prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(host, perms)) {
            (new AppSettingsDialog.Builder((Fragment) this)).setRationale(this.getString(R.string.rationale_location)).setTitle("温馨提示").setNegativeButton("取消").setPositiveButton("前往设置").setRequestCode(101).build().show();
        } else {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            AlertDialog alertDialog = (new AlertDialog.Builder((Context) activity)).setTitle((CharSequence) "温馨提示").setMessage((CharSequence) this.getString(R.string.denied_location)).setPositiveButton((CharSequence) "我知道了", null).create();
            alertDialog.show();
        }

        TextView locationView = this.locationView;
        if (locationView != null) {
            locationView.setText((CharSequence) "定位失败，点击重试");
        }

    }

    /**
     * Sets the code 304 trade type and, after the launcher's checks, asks for the deal activity
     * info, which either shows a toast or falls back to loadMerchantRate.
     */
    private final void showFlashCardPayoutAction() {
        this.posTradeType = (PosTradeTypeBase) PosTradeType.fromCode(304);
        FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
        Action action = (Action) (new Action() {
            @Override
            public void call() {
                HomeFragment.this.loadDealActivityInfo();
            }
        });
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
        flowLauncher.runAllChecks(action, activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which is what triggers onPermissionsGranted or
        // onPermissionsDenied and the annotated getLocationInfo rerun.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Requests the notice line text; the result arrives in onMarqueeLoaded.
     */
    private final void loadMarqueeText() {
        String params = ParamServiceProvider.instance.getParamService().marqueeTextParams("klhb");
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.loadMarqueeText(params);
        }

    }

    /**
     * Requests the banner ads; the result arrives in onBannerAdsLoaded.
     */
    private final void loadBannerAds() {
        String params = ParamServiceProvider.instance.getParamService().bannerAdsParams("klhb");
        HomePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.loadBannerAds(params);
        }

    }

    @Override
    public void onBannerAdsLoaded(BannerAdsResponse data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // Hands the ad list to setBannerData, which also copes with a null or empty list.
        this.setBannerData(data.getData());
    }

    @Override
    public void onMarqueeLoaded(MarqueeTextResponse data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        // The response is stored even when its content is empty, so a tap still uses its url.
        // Empty or null content shows the app name followed by "全新上线！".
        this.marqueeResponse = data;
        CharSequence content = (CharSequence) data.getContent();
        if (content == null || content.length() == 0) {
            TextView broadcastView = this.broadcastView;
            if (broadcastView != null) {
                broadcastView.setText((CharSequence) (this.getString(R.string.app_name) + "全新上线！"));
            }
        } else {
            TextView broadcastView = this.broadcastView;
            if (broadcastView != null) {
                broadcastView.setText((CharSequence) data.getContent());
            }
        }

    }

    @Override
    public void onShopRegisterAddressLoaded(ShopRegisterAddressResponse data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        TextView locationView = this.locationView;
        // The label text is what the registered city is compared with, so it is whatever the label
        // shows at that moment, such as a city or the locating placeholder.
        String currentLocation = String.valueOf(locationView != null ? locationView.getText() : null);
        String city = data.getCity();
        FragmentActivity activity = this.getActivity();
        CharSequence cityText = (CharSequence) city;
        // Offer to switch when the located city differs from the registered one
        if (cityText != null && cityText.length() != 0 && !Intrinsics.areEqual(city, currentLocation)) {
            // For example a label showing "A" and a registered city "B" opens the switch dialog;
            // an empty registered city or an equal one opens nothing.
            DialogHelper.show((Function1) (new ShowAddressSwitchAction(activity, currentLocation)));
        }

    }

    /**
     * Only a true flag with a stored shop id sends the update. Each missing part of the static
     * location becomes an empty string; for example a fix with a city but no county sends county
     * as "".
     */
    private final void updateAddressInfo(boolean withAlive) {
        if (withAlive) {
            String shopId = ShopInfoStore.INSTANCE.getShopId();
            if (shopId != null) {
                MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
                LocationInfo info = HomeFragment.locationInfo;
                String province;
                if (info == null || (province = info.getProvince()) == null) {
                    province = "";
                }

                info = HomeFragment.locationInfo;
                String city;
                if (info == null || (city = info.getCity()) == null) {
                    city = "";
                }

                info = HomeFragment.locationInfo;
                String county;
                if (info == null || (county = info.getCounty()) == null) {
                    county = "";
                }

                info = HomeFragment.locationInfo;
                String address;
                if (info == null || (address = info.getAddress()) == null) {
                    address = "";
                }

                String param = merchantApi.updateAddressParams(shopId, province, city, county, address);
                HomePresenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.updateShopAddress(param);
                }

            }
        }
    }

    @Override
    public void onLoadingShow() {
        this.showLoading((String) null);
    }

    @Override
    public void onLoadingHide() {
        hideLoading();
    }

    private final void setBannerData(List<BannerAdsResponse.AdInfo> dataList) {
        // A non-empty list becomes the banner images and its click targets. A null or empty list
        // shows one local image, sets no click listener here and leaves adInfos unchanged. The
        // banner is started in both cases.
        if (dataList != null && !dataList.isEmpty()) {
            this.adInfos = dataList;
            Banner bannerView = this.bannerView;
            if (bannerView != null) {
                bannerView.setImages(dataList);
            }

            bannerView = this.bannerView;
            if (bannerView != null) {
                bannerView.setOnBannerClickListener((com.youth.banner.listener.OnBannerClickListener) (new com.youth.banner.listener.OnBannerClickListener() {
                    @Override
                    public final void OnBannerClick(int i) {
                        if (HomeFragment.this.adInfos != null) {
                            List infos = HomeFragment.this.adInfos;
                            Integer size;
                            if (infos != null) {
                                size = infos.size();
                            } else {
                                size = null;
                            }

                            if (size == null) {
                                Intrinsics.throwNpe();
                            }

                            int count = size;
                            // The reported position is treated as one-based: a click with i = 1
                            // reads adInfos at index 0, and the size test skips positions past the
                            // end of the list.
                            int index = i - 1;
                            if (count > index) {
                                List linkInfos = HomeFragment.this.adInfos;
                                BannerAdsResponse.AdInfo info;
                                String jumpUrl;
                                if (linkInfos != null && (info = (BannerAdsResponse.AdInfo) linkInfos.get(index)) != null) {
                                    jumpUrl = info.getLinkUrl();
                                } else {
                                    jumpUrl = null;
                                }

                                // An ad with no link does nothing when tapped; otherwise its link
                                // gets the shop number and name appended and opens in
                                // CommonH5Activity with the title "活动".
                                if (!TextUtils.isEmpty((CharSequence) jumpUrl)) {
                                    Pair[] pairs = new Pair[2];
                                    StringBuilder builder = new StringBuilder();
                                    List urlInfos = HomeFragment.this.adInfos;
                                    String link = null;
                                    if (urlInfos != null) {
                                        BannerAdsResponse.AdInfo clicked = (BannerAdsResponse.AdInfo) urlInfos.get(index);
                                        if (clicked != null) {
                                            link = clicked.getLinkUrl();
                                        }
                                    }

                                    String url = builder.append(link).append("?shopNo=").append(ShopInfoStore.INSTANCE.getShopNo()).append("&shopName=").append(ShopInfoStore.INSTANCE.getShopName()).toString();
                                    pairs[0] = TuplesKt.to("url", url == null ? "" : url);
                                    pairs[1] = TuplesKt.to("title", "活动");
                                    FragmentActivity activity = HomeFragment.this.requireActivity();
                                    Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
                                    AnkoInternals.internalStartActivity((Context) activity, CommonH5Activity.class, pairs);
                                }
                            }
                        }

                    }
                }));
            }
        } else {
            Banner bannerView = this.bannerView;
            if (bannerView != null) {
                bannerView.setImages((List) CollectionsKt.arrayListOf(new Integer[]{R.drawable.home_banner_1}));
            }
        }

        Banner bannerView = this.bannerView;
        if (bannerView != null) {
            bannerView.start();
        }

    }

    private final SpannableString buildSwitchMessage(String location) {
        // The message names the located city and asks whether to switch to it. The size span
        // starts 16 characters before the end, which lies within the last line, and flag 17 is
        // Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        SpannableString message = new SpannableString((CharSequence) ("\n当前定位\"" + location + "\"，与上一次交易地区不一致，是否切换至当前定位？\n\n\"取消\"则本次商编按上一次交易地区"));
        // Shrink the trailing hint line
        message.setSpan(new RelativeSizeSpan(0.8F), message.length() - 16, message.length(), 17);
        return message;
    }

    @Override
    public void onInsuranceSwitchLoaded(InsuranceSwitchResponse data) {
    }

    private final void showCardPayoutAction() {
        // Sets the code 300 trade type and, after the launcher's checks, loads the merchant rate,
        // whose success opens the swiping screen.
        this.posTradeType = (PosTradeTypeBase) PosTradeType.fromCode(300);
        FlowLauncher flowLauncher = FlowLauncher.INSTANCE;
        Action action = (Action) (new Action() {
            @Override
            public void call() {
                HomeFragment.this.loadMerchantRate();
            }
        });
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "this@HomeFragment.activity!!");
        flowLauncher.runAllChecks(action, activity);
    }

    @Override
    public void onRequestFailed(int errorType, int errorCode, String errorMsg) {
    }

    /**
     * Handles EventBus events on the main thread: 100 reloads the flash pay status, 301 reloads
     * the quota under the same three checks as startup, 402 drops the card swiping tile when
     * Bluetooth support is "0", 1038 reapplies the equity and VIP rules, and 2000 starts locating.
     * Other codes are ignored.
     */
    public final void onEventMainThread(MessageEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        switch (event.getEventCode()) {
            case 100: {
                MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
                String shopId = ShopInfoStore.INSTANCE.getShopId();
                if (shopId == null) {
                    Intrinsics.throwNpe();
                }

                String feeText = merchantApi.queryShopFee(shopId);
                HomePresenter presenter = this.presenter;
                if (presenter != null) {
                    presenter.loadFlashPayStatus(feeText);
                }
                break;
            }
            case 301: {
                AppConfigStore appConfigStore = AppConfigStore.instance;
                AuthStatus authStatus = appConfigStore != null ? appConfigStore.getAuthStatus() : null;
                if (authStatus == AuthStatus.AUTH_SUCCESS && AccountInfo.instance.hasPassed() && AppConfig.instance.isMerchantVerified()) {
                    MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
                    String shopId = ShopInfoStore.INSTANCE.getShopId();
                    if (shopId == null) {
                        Intrinsics.throwNpe();
                    }

                    String creditText = merchantApi.queryShopCredit(shopId);
                    HomePresenter presenter = this.presenter;
                    if (presenter != null) {
                        presenter.loadMerchantQuota(creditText);
                    }
                }
                break;
            }
            case 402: {
                if (Intrinsics.areEqual(AccountInfo.instance.getBtSupport(), "0")) {
                    homeItems.remove(GridItem.SWIPING_CARD);
                }

                HomeGridAdapter gridAdapter = this.gridAdapter;
                if (gridAdapter != null) {
                    // Event 402 and event 1038 notify the existing adapter rather than rebuilding
                    // it; before the first rebuild the adapter is null and only homeItems changes.
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 1038: {
                Log.e("SHOWEQUITYFLAG", String.valueOf(ShopInfoStore.INSTANCE.getShowEquityFlag()));
                if (Intrinsics.areEqual(ShopInfoStore.INSTANCE.getShowEquityFlag(), "1")) {
                    if (!homeItems.contains(GridItem.HOME_MEMBER_INTERESTS)) {
                        homeItems.add(GridItem.HOME_MEMBER_INTERESTS);
                    }

                    if (Intrinsics.areEqual(ShopInfoStore.INSTANCE.getVipStatus(), "2")) {
                        homeItems.remove(GridItem.HOME_CARD_VOUCHER);
                    } else if (!homeItems.contains(GridItem.HOME_CARD_VOUCHER)) {
                        homeItems.add(GridItem.HOME_CARD_VOUCHER);
                    }
                } else {
                    homeItems.remove(GridItem.HOME_MEMBER_INTERESTS);
                    homeItems.remove(GridItem.HOME_CARD_VOUCHER);
                }

                HomeGridAdapter gridAdapter = this.gridAdapter;
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 2000:
                this.getLocationInfo();
                break;
            default:
                break;
        }

    }

    private final OrderModel getHomeModel() {
        // The first call builds the OrderModel through InitHomeModelAction; later calls return the
        // same instance.
        return (OrderModel) this.homeModel$delegate.getValue();
    }

    @Override
    public void onDataCleared() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also empties the view cache, so it does not outlive the view.
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Sets up both lazy models, an empty ad list and a false pending flag.
     */
    public HomeFragment() {
        this.homeModel$delegate = LazyKt.lazy((Function0) new InitHomeModelAction());
        this.merchantModel$delegate = LazyKt.lazy((Function0) new InitHomeRateAction());
        this.adInfos = new ArrayList<>();
        this.refreshPending = false;
    }

    /**
     * Static accessors for the shared location and a helper for the VIP page query.
     */
    public static final class Companion2 {
        private Companion2() {
        }

        public Companion2(DefaultConstructorMarker marker) {
            this();
        }

        public final LocationInfo getLocationInfo() {
            return HomeFragment.locationInfo;
        }

        public final void setLocationInfo(LocationInfo info) {
            HomeFragment.locationInfo = info;
        }

        public final String buildVipParams(String shopNo, String shopName, String vipType) {
            // Builds the shared query suffix; for example ("S1", "Shop", "V") gives
            // "&shopNo=S1&shopName=Shop&vipType=V".
            return "&shopNo=" + shopNo + "&shopName=" + shopName + "&vipType=" + vipType;
        }

    }

    /**
     * Confirm handler for the xinshan dialog: starts merchant registration through
     * showMerchantAudit, then dismisses the dialog.
     */
    final class XinshanDialogConfirmAction extends Lambda implements Function0 {
        private final XinshanReceiptDialog dialog;

        XinshanDialogConfirmAction(XinshanReceiptDialog dialog) {
            super(0);
            this.dialog = dialog;
        }

        @Override
        public Object invoke() {
            HomeFragment.this.showMerchantAudit();
            this.dialog.dismiss();
            return Unit.INSTANCE;
        }
    }

    /**
     * Callback for registerXinshanMerchant. The string value must be non-null but is otherwise
     * unused: it always opens the audit screen in the "REGING" state.
     */
    final class MerchantAuditAction extends Lambda implements Function1 {
        MerchantAuditAction() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            this.handleShopStatus((String) value);
            return Unit.INSTANCE;
        }

        public final void handleShopStatus(String it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            Pair[] pairs = new Pair[]{TuplesKt.to("shopStatus", "REGING")};
            FragmentActivity activity = HomeFragment.this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            AnkoInternals.internalStartActivity((Context) activity, MerchantInfoAuditActivity.class, pairs);
        }
    }

    /**
     * Lazy initializer behind getHomeModel; the OrderModel is bound to this fragment as its
     * LifecycleProvider.
     */
    final class InitHomeModelAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return this.createOrderModel();
        }

        public final OrderModel createOrderModel() {
            return new OrderModel((LifecycleProvider) HomeFragment.this);
        }

        InitHomeModelAction() {
            super(0);
        }
    }

    /**
     * Yes handler for FlashPayDialog: sends the open request built from the shop fee query, then
     * dismisses the dialog. A missing shop id throws before anything is sent.
     */
    final class FlashPayDialogConfirmAction extends Lambda implements Function0 {
        private final FlashPayDialog dialog;

        FlashPayDialogConfirmAction(FlashPayDialog dialog) {
            super(0);
            this.dialog = dialog;
        }

        @Override
        public Object invoke() {
            MerchantApi merchantApi = ParamServiceProvider.instance.getParamService();
            String shopId = ShopInfoStore.INSTANCE.getShopId();
            if (shopId == null) {
                Intrinsics.throwNpe();
            }

            String text = merchantApi.queryShopFee(shopId);
            HomePresenter presenter = HomeFragment.this.presenter;
            if (presenter != null) {
                presenter.openFlashPay(text);
            }

            this.dialog.dismiss();
            return Unit.INSTANCE;
        }
    }

    /**
     * Lazy initializer that builds a LotteryTicketApi bound to this fragment as its
     * LifecycleProvider.
     */
    final class InitHomeRateAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return this.createLotteryTicketApi();
        }

        public final LotteryTicketApi createLotteryTicketApi() {
            return new LotteryTicketApi((LifecycleProvider) HomeFragment.this);
        }

        InitHomeRateAction() {
            super(0);
        }
    }

    /**
     * Edits homeItems and notifies the grid if it has been built. Otherwise the grid shows the
     * removal after its next rebuild.
     */
    final class RemoveXinshanItemAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            HomeFragment.this.homeItems.remove(GridItem.HOME_XINSHAN_RECEIPT);
            HomeGridAdapter gridAdapter = HomeFragment.this.gridAdapter;
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            return Unit.INSTANCE;
        }

        RemoveXinshanItemAction() {
            super(0);
        }
    }

    /**
     * Callback for loadXinshanShopInfo. It stores the xinshan shop number before
     * handleXinshanShopStatus reads the status, and it requires a non-null response.
     */
    final class XinshanShopInfoAction extends Lambda implements Function1 {
        XinshanShopInfoAction() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            this.execute((XinShanShopInfoResponse) value);
            return Unit.INSTANCE;
        }

        public final void execute(XinShanShopInfoResponse it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            ShopInfoStore.INSTANCE.setXinshanshopNo(it.getXinshanshopNo());
            HomeFragment.this.handleXinshanShopStatus(it);
        }
    }

    /**
     * Cancel handler that only dismisses; it needs no fragment access, so the class is static.
     */
    static final class XinshanReceiptCancelAction extends Lambda implements Function0 {
        private final XinshanReceiptDialog dialog;

        XinshanReceiptCancelAction(XinshanReceiptDialog dialog) {
            super(0);
            this.dialog = dialog;
        }

        @Override
        public Object invoke() {
            this.dialog.dismiss();
            return Unit.INSTANCE;
        }
    }

    /**
     * Configures the CallDialog passed in by DialogHelper.show: it shows the switch message,
     * cannot be cancelled, and its confirm button updates the shop address while its cancel button
     * does nothing.
     */
    final class ShowAddressSwitchAction extends Lambda implements Function1 {
        private final FragmentActivity context;
        private final String currentLocation;

        ShowAddressSwitchAction(FragmentActivity context, String currentLocation) {
            super(1);
            this.context = context;
            this.currentLocation = currentLocation;
        }

        @Override
        public Object invoke(Object value) {
            this.execute((CallDialog) value);
            return Unit.INSTANCE;
        }

        public final void execute(CallDialog $receiver) {
            Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
            $receiver.setActivity(this.context);
            $receiver.setContent(HomeFragment.this.buildSwitchMessage(this.currentLocation));
            $receiver.setPositiveText("切换");
            $receiver.setNegativeText("取消");
            $receiver.setCancelable(false);
            $receiver.setOnConfirm((Function0) (new AddressSwitchConfirmAction()));
            $receiver.setOnCancel((Function0) AddressSwitchDismissAction.INSTANCE);
        }

        final class AddressSwitchConfirmAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                // Always passes true, so the update is sent whenever a shop id is stored.
                HomeFragment.this.updateAddressInfo(true);
                return Unit.INSTANCE;
            }

            AddressSwitchConfirmAction() {
                super(0);
            }
        }
    }

    /**
     * Shared no-op cancel handler; the single static INSTANCE is reused for every dialog.
     */
    static final class AddressSwitchDismissAction extends Lambda implements Function0 {
        static final AddressSwitchDismissAction INSTANCE = new AddressSwitchDismissAction();

        @Override
        public Object invoke() {
            return Unit.INSTANCE;
        }

        AddressSwitchDismissAction() {
            super(0);
        }
    }

    /**
     * Passed to checkAppVersion; running it rebuilds the feature grid through refreshHomeItems.
     */
    final class RefreshLocationAction extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            this.execute();
            return Unit.INSTANCE;
        }

        public final void execute() {
            HomeFragment.this.refreshHomeItems();
        }

        RefreshLocationAction() {
            super(0);
        }
    }

    /**
     * Cancel handler for the increase quota dialog; it only dismisses it.
     */
    static final class IncreaseQuotaCancelAction extends Lambda implements Function0 {
        private final IncreaseQuotaDialog increaseDialog;

        IncreaseQuotaCancelAction(IncreaseQuotaDialog increaseDialog) {
            super(0);
            this.increaseDialog = increaseDialog;
        }

        @Override
        public Object invoke() {
            this.increaseDialog.dismiss();
            return Unit.INSTANCE;
        }
    }

    /**
     * Opens IncreaseQuotaActivity first, then dismisses the dialog.
     */
    final class IncreaseQuotaConfirmAction extends Lambda implements Function0 {
        private final IncreaseQuotaDialog increaseDialog;

        IncreaseQuotaConfirmAction(IncreaseQuotaDialog increaseDialog) {
            super(0);
            this.increaseDialog = increaseDialog;
        }

        @Override
        public Object invoke() {
            Pair[] pairs = new Pair[0];
            FragmentActivity activity = HomeFragment.this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            AnkoInternals.internalStartActivity((Context) activity, IncreaseQuotaActivity.class, pairs);
            this.increaseDialog.dismiss();
            return Unit.INSTANCE;
        }
    }

    /**
     * No handler for FlashPayDialog; it only dismisses it.
     */
    static final class FlashPayCancelAction extends Lambda implements Function0 {
        private final FlashPayDialog dialog;

        FlashPayCancelAction(FlashPayDialog dialog) {
            super(0);
            this.dialog = dialog;
        }

        @Override
        public Object invoke() {
            this.dialog.dismiss();
            return Unit.INSTANCE;
        }
    }
}

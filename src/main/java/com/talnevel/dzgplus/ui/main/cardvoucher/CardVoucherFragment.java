/*
 * Shows one tab of vouchers: it inflates a list with pull-to-refresh and a confirm button, asks
 * the presenter to load that tab's vouchers, and fills the adapter with the result. The tab index
 * comes from the arguments. Tab 0 shows the confirm button and allows picking a voucher, and every
 * request sends 1 minus the index as the state value. The adapter callback stores the picked
 * voucher's id in the activity's shared selected id and enables the button. Pressing the button
 * submits that id and, on success, shows a dialog whose button closes the activity.
 */
package com.talnevel.dzgplus.ui.main.cardvoucher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dzgplus.finderprint.dialog.CommonTipDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.talnevel.baselib.common.event.MessageEvent;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.ui.base.LoadingFragment;
import com.talnevel.klehb.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CardVoucherFragment extends LoadingFragment implements CardVoucherContract.View2 {

   private int page = 1;
   private int pageSize = 10;
   static final KProperty[] propertyRefs = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CardVoucherFragment.class), "presenter", "getPresenter()Lcom/talnevel/dzgplus/ui/main/cardvoucher/CardVoucherPresenter;"))};
   /**
    * The presenter is created on first use with this fragment as both its view and its host, and
    * the same instance is reused afterwards.
    */
   private final Lazy presenterLazy = LazyKt.lazy((Function0) (new Function0() {
      @Override
      public Object invoke() {
         return createPresenter();
      }

      public final CardVoucherPresenter createPresenter() {
         return new CardVoucherPresenter((CardVoucherContract.View2) CardVoucherFragment.this, CardVoucherFragment.this);
      }


   }));
   public RecyclerView rvList;

   public SmartRefreshLayout refreshLayout;

   /**
    * Assigned in initView; getAdapter throws if it is called before that.
    */
   public CardVoucherAdapter adapter;

   public final CardVoucherAdapter getAdapter() {
      CardVoucherAdapter voucherAdapter = this.adapter;
      if (voucherAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      return voucherAdapter;
   }

   /**
    * Same list object the adapter is built with; showData clears and refills it in place, so
    * adapter positions index straight into it.
    */
   private List<CardVoucherResponse.Voucher> vouchers = new ArrayList<>();

   public final List<CardVoucherResponse.Voucher> getVouchers() {
      return this.vouchers;
   }

   private static final String vipType = "VIP";
   public TextView btnSure;

   public final TextView getBtnSure() {
      TextView sureButton = this.btnSure;
      if (sureButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("btnSure");
      }

      return sureButton;
   }

   /**
    * Tab index; it stays 1 until initView reads the arguments.
    */
   private int index = 1;

   public final int getIndex() {
      return this.index;
   }


   /**
    * Factory holder: newInstance stores the tab index in the arguments so the index is still there
    * when the fragment is re-created.
    */
   public static final class Companion {

      /**
       * Returns the argument key for the index, not a fragment tag.
       */
      public final String getTag() {
         return CardVoucherFragment.indexArgKey;
      }

      public final CardVoucherFragment newInstance(int index) {
         CardVoucherFragment fragment = new CardVoucherFragment();
         // For example, newInstance(0) yields arguments that map "index" to 0.
         fragment.setArguments(org.jetbrains.anko.BundleKt.bundleOf(TuplesKt.to(CardVoucherFragment.Companion.getTag(), index)));
         return fragment;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   @Override
   protected void initView(Bundle savedInstanceState) {
      super.initView(savedInstanceState);
      View contentView = this.getLayoutInflater().inflate(R.layout.fragment_red_packet_layout, (ViewGroup) null);
      this.setContentView(contentView);
      // Arguments are required; a fragment built without them fails here.
      Bundle arguments = this.getArguments();
      if (arguments == null) {
         Intrinsics.throwNpe();
      }

      // Defaults to 1 when the key is absent, which hides the button and keeps every row inactive.
      this.index = arguments.getInt(indexArgKey, 1);
      View listView = this.getContentView().findViewById(R.id.rv_list);
      Intrinsics.checkExpressionValueIsNotNull(listView, "contentView.findViewById(R.id.rv_list)");
      this.rvList = (RecyclerView) listView;
      View sureView = this.getContentView().findViewById(R.id.btn_sure);
      Intrinsics.checkExpressionValueIsNotNull(sureView, "contentView.findViewById(R.id.btn_sure)");
      this.btnSure = (TextView) sureView;
      View refresh = this.getContentView().findViewById(R.id.refreshLayout);
      Intrinsics.checkExpressionValueIsNotNull(refresh, "contentView.findViewById(R.id.refreshLayout)");
      this.refreshLayout = (SmartRefreshLayout) refresh;
      View flButtonLayout = this.findViewById(R.id.fl_button);
      Intrinsics.checkExpressionValueIsNotNull(flButtonLayout, "findViewById(R.id.fl_button)");
      // The confirm button area is visible only on tab 0.
      extensions.ViewExtensions.setVisible(flButtonLayout, this.index == 0);
      this.adapter = new CardVoucherAdapter(this.vouchers, this.index);
      RecyclerView recyclerView = this.rvList;
      if (recyclerView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("rvList");
      }

      recyclerView.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(getContext())));
      recyclerView = this.rvList;
      if (recyclerView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("rvList");
      }

      CardVoucherAdapter voucherAdapter = this.adapter;
      if (voucherAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      recyclerView.setAdapter((RecyclerView.Adapter) voucherAdapter);
      // Initial load: tab 0 sends state "1" and tab 1 sends "0".
      getPresenter().loadVouchers(ParamServiceProvider.Companion.getInstance().updateEquityState(ShopInfoStore.INSTANCE.getShopNo(), ShopInfoStore.INSTANCE.getVipType(), String.valueOf(1 - this.index)));
      // The check callback has to be in place before any row binds; the list stays empty until
      // showData fills it.
      this.setupListeners();
   }

   private final void setupListeners() {
      CardVoucherAdapter voucherAdapter = this.adapter;
      if (voucherAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      // Keeps the button's enabled state and the shared selected id in step with the adapter's
      // selection.
      voucherAdapter.setCheckChanged((Function1) (new Function1() {
         @Override
         public Object invoke(Object pos) {
            invoke(((Number) pos).intValue());
            return Unit.INSTANCE;
         }

         public final void invoke(int pos) {
            // The button is enabled only while a row is selected; -1 disables it and leaves the
            // shared id as it was.
            getBtnSure().setEnabled(pos >= 0);
            if (pos >= 0) {
               CardVoucherActivity.Companion companion = CardVoucherActivity.Companion;
               // pos is a layout position used as an index into vouchers; a null voucher or null
               // id stores an empty string.
               CardVoucherResponse.Voucher voucher = getVouchers().get(pos);
               String selectedId = "";
               if (voucher != null) {
                  String voucherId = voucher.getId();
                  if (voucherId != null) {
                     selectedId = voucherId;
                  }
               }

               companion.setSelectedId(selectedId);
            }

         }


      }));
      TextView sureButton = this.btnSure;
      if (sureButton == null) {
         Intrinsics.throwUninitializedPropertyAccessException("btnSure");
      }

      sureButton.setOnClickListener((android.view.View.OnClickListener) (new android.view.View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // With no selected row, the user is asked to choose a voucher and no request is sent.
            if (getAdapter().getSelectedPos() < 0) {
               CardVoucherFragment.this.showToast("请先选择卡券");
            } else {
               // Submits the shop number with the shared selected id; the dialog appears only
               // after the presenter reports success.
               getPresenter().useVoucher(ParamServiceProvider.Companion.getInstance().queryEquity(ShopInfoStore.INSTANCE.getShopNo(), CardVoucherActivity.Companion.getSelectedId()), (Function0) (new Function0() {
                  @Override
                  public Object invoke() {
                     confirmUse();
                     return Unit.INSTANCE;
                  }

                  public final void confirmUse() {
                     showFinishDialog("已选定当前红包，请在有效期内使用机具进行收款", "前去收款");
                  }


               }));
            }

         }
      }));
      SmartRefreshLayout refresh = this.refreshLayout;
      if (refresh == null) {
         Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
      }

      // Pull-to-refresh repeats the initial request with the same state value for this tab.
      refresh.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) (new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
         @Override
         public final void onRefresh(RefreshLayout refreshLayout) {
            Log.e("我执行了！！", "OnRefresh");
            CardVoucherPresenter presenter = getPresenter();
            if (presenter != null) {
               presenter.loadVouchers(ParamServiceProvider.Companion.getInstance().updateEquityState(ShopInfoStore.INSTANCE.getShopNo(), ShopInfoStore.INSTANCE.getVipType(), String.valueOf(1 - getIndex())));
            }

         }
      }));
   }

   /**
    * Single-button dialog whose button finishes the host activity; it throws if the fragment is no
    * longer attached when the button is pressed.
    */
   private final void showFinishDialog(final String message, final String confirm) {
      CommonTipDialog dialog = new CommonTipDialog(CardVoucherFragment.this.getContext());
      dialog.setSingleButton(true);
      dialog.setContentText(message);
      dialog.setSingleButtonText(confirm);
      dialog.setOnSingleConfirmButtonClickListener((CommonTipDialog.OnDialogSingleConfirmButtonClickListener) (new CommonTipDialog.OnDialogSingleConfirmButtonClickListener() {
         @Override
         public final void onConfirmClick(View view) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
               Intrinsics.throwNpe();
            }

            activity.finish();
         }


      }));
      dialog.show();
   }

   @Override
   public void showData(CardVoucherResponse data) {
      Intrinsics.checkParameterIsNotNull(data, "data");
      this.vouchers.clear();
      String countText;
      // Tab 0 counts only vouchers whose used status is "1", while other tabs count them all. For
      // example, 5 vouchers with 3 marked "1" post "3" on tab 0 and "5" on any other tab.
      if (this.index == 0) {
         Iterable<CardVoucherResponse.Voucher> allVouchers = data.getData();
         Collection<CardVoucherResponse.Voucher> usableVouchers = new ArrayList<>();
         Iterator<CardVoucherResponse.Voucher> iterator = allVouchers.iterator();

         while (iterator.hasNext()) {
            CardVoucherResponse.Voucher voucher = iterator.next();
            if (Intrinsics.areEqual(voucher.getUsedStatus(), "1")) {
               usableVouchers.add(voucher);
            }
         }

         int count = ((List) usableVouchers).size();
         countText = String.valueOf(count);
      } else {
         countText = String.valueOf(data.getData().size());
      }

      String voucherCount = countText;
      // Event code 1037 carries the pair of tab index and count text to bus subscribers.
      EventBus.getDefault().post(new MessageEvent(1037, new Pair(this.index, voucherCount)));
      // Every voucher is listed, including those not counted; the adapter greys out the rows that
      // are not active.
      this.vouchers.addAll((Collection) data.getData());
      CardVoucherAdapter voucherAdapter = this.adapter;
      if (voucherAdapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("adapter");
      }

      voucherAdapter.setNewData(this.vouchers);
   }

   @Override
   public void showLoading() {
   }

   @Override
   public void closeLoading() {
      Log.e("我执行了！！", "closeLoading");
      SmartRefreshLayout layout = this.refreshLayout;
      if (layout == null) {
         Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
      }

      // Load-more and refresh are each finished only if the layout reports them in progress.
      if (layout.isLoading()) {
         layout = this.refreshLayout;
         if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("refreshLayout");
         }

         layout.finishLoadMore();
      }

      if (layout.isRefreshing()) {
         layout.finishRefresh();
      }

   }

   /**
    * Creates the presenter on the first call and returns that same instance afterwards.
    */
   private final CardVoucherPresenter getPresenter() {
      Lazy lazy = this.presenterLazy;
      KProperty property = propertyRefs[0];
      return (CardVoucherPresenter) lazy.getValue();
   }

   @Override
   public void showToast(String msg) {
   }

   @Override
   public void clearCache() {
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   private HashMap viewCache;

   public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
   /**
    * Key under which newInstance stores the tab index and initView reads it.
    */
   private static String indexArgKey = "index";
}

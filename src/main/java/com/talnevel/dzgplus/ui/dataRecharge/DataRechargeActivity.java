/*
 * Shows the data service screen for the current shop. init sets the title, attaches the adapter
 * built over dataList, picks a description by standard mode and then starts loadDataRechargeList.
 * That request goes through a DealRequests model created lazily and bound to this activity's
 * lifecycle; loading is shown on subscribe and dismissed on success or error. On success
 * bindRechargeInfo fills the bind time and remaining days, may replace the description and passes
 * the list to the adapter. View lookups go through a map-backed cache.
 */
package com.talnevel.dzgplus.ui.dataRecharge;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.adapter.DataRechargeAdapter;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.DealApi;
import com.talnevel.dzgplus.data.api.DealRequests;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.cache.AccountInfo;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.response.DataRechargeDetail;
import com.talnevel.dzgplus.data.response.DataRechargeResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.view.FluxServiceFlags;
import com.talnevel.dzgplus.utils.view.ImageLoader;
import com.talnevel.klehb.R;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DataRechargeActivity extends UenBaseActivity {

	/**
	 * Companion has no members, and its private constructor leaves this static field as the only
	 * instance.
	 */
	public static final Companion Companion = new Companion();

	/**
	 * Filled in the constructor; the DealRequests instance is created on the first getDealModel
	 * call, made from loadDataRechargeList.
	 */
	private final Lazy dealModel;
	private final ArrayList<DataRechargeDetail> dataList = new ArrayList<DataRechargeDetail>();

	/**
	 * The adapter is built over dataList when the activity is constructed; later data arrives only
	 * through setNewData in bindRechargeInfo.
	 */
	private DataRechargeAdapter adapter = new DataRechargeAdapter((List<DataRechargeDetail>) dataList);

	private final DealApi getDealModel() {
		return (DealApi) dealModel.getValue();
	}

	/**
	 * Maps view ids to views; it is created on the first lookup, not at construction.
	 */
	private HashMap _$_findViewCache;

	@Override
	protected void init() {
		TextView titleView = (TextView) this._$_findCachedViewById(R.id.tvTitleBarCenter);
		titleView.setText("\u6d41\u91cf\u670d\u52a1");
		RecyclerView recyclerView = (RecyclerView) this._$_findCachedViewById(R.id.rcvDataRecharge);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		RecyclerView adapterView = (RecyclerView) this._$_findCachedViewById(R.id.rcvDataRecharge);
		adapterView.setAdapter(this.adapter);
		// Standard mode shows data_service_desc_v2 and other modes show data_service_desc; either
		// can be replaced by a non-blank description from the response.
		if (FluxServiceFlags.isStandardMode()) {
			TextView trafficView = (TextView) this._$_findCachedViewById(R.id.tvDateTraffic);
			trafficView.setText(ImageLoader.getString(this, R.string.data_service_desc_v2));
		} else {
			TextView trafficView = (TextView) this._$_findCachedViewById(R.id.tvDateTraffic);
			trafficView.setText(ImageLoader.getString(this, R.string.data_service_desc));
		}

		this.loadDataRechargeList();
	}

	private final void loadDataRechargeList() {
		String fixedUrl = "";
		String shopId = ShopInfoStore.INSTANCE.getShopId();

		// With no shop id no request is made and only an error is logged, so the list stays empty
		// and no loading is shown.
		if (shopId != null) {
			if (!"klhb".equals("dzgp") && !"klhb".equals("jsdp")) {
				// The query combines the shop id with the account type turned into a string by
				// String.valueOf.
				fixedUrl = ParamServiceProvider.INSTANCE.getInstance().queryWithType(shopId, String.valueOf(AccountInfo.INSTANCE.getAccountType()));
			} else {
				fixedUrl = ParamServiceProvider.INSTANCE.getInstance().queryByShop(shopId);
			}

			this.getDealModel().getDataRechargeList(fixedUrl, new ResponseCallback<DataRechargeResponse>() {
				@Override
				public void onSubscribe(Disposable d) {
					// Loading starts when the request subscribes; both onSuccess and onError
					// dismiss it, so each outcome ends it.
					DataRechargeActivity.this.showLoading(null, false);
				}

				@Override
				public void onSuccess(DataRechargeResponse t) {
					DataRechargeActivity.this.dismissLoading();
					DataRechargeActivity.this.bindRechargeInfo(t);
				}

				@Override
				public void onError(ApiException throwable) {
					DataRechargeActivity.this.dismissLoading();
					// The toast shows the exception's toString text.
					Toast toast = Toast.makeText(DataRechargeActivity.this, throwable.toString(), Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		} else {
			KLog.e("DataRechargeActivity", "[getDataRechargeList] shopId is null");
		}
	}

	private final void bindRechargeInfo(DataRechargeResponse response) {
		TextView bindTimeView = (TextView) this._$_findCachedViewById(R.id.tvBindTime);
		bindTimeView.setText(response.getBindTime());
		TextView remainDaysView = (TextView) this._$_findCachedViewById(R.id.tvRemainDays);
		remainDaysView.setText(response.getRemainFeeDays());
		CharSequence trafficPlanDesc = response.getTrafficPlanDesc();
		// A null, empty or whitespace-only description keeps the mode-based text set in init.
		if (trafficPlanDesc != null && !StringsKt.isBlank(trafficPlanDesc)) {
			TextView trafficView = (TextView) this._$_findCachedViewById(R.id.tvDateTraffic);
			trafficView.setText(response.getTrafficPlanDesc());
		}

		this.adapter.setNewData(response.getList());
	}

	@Override
	public View _$_findCachedViewById(int id) {
		if (this._$_findViewCache == null) {
			this._$_findViewCache = new HashMap();
		}
		View view = (View) this._$_findViewCache.get(id);
		// A null result is stored too, but it reads back the same as a missing entry, so an id
		// with no view is looked up again on every call.
		if (view == null) {
			view = this.findViewById(id);
			this._$_findViewCache.put(id, view);
		}

		return view;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_data_recharge;
	}

	@Override
	protected void initListener() {
	}

	public static final class Companion {

		private Companion() {
		}
	}

	/**
	 * The model is only wrapped here; building it waits until init triggers the first request.
	 */
	public DataRechargeActivity() {
		this.dealModel = LazyKt.lazy((Function0) (new Function0() {
			public final DealRequests createDealModel() {
				return new DealRequests((LifecycleProvider) DataRechargeActivity.this);
			}

			@Override
			public Object invoke() {
				return createDealModel();
			}
		}));
	}

}

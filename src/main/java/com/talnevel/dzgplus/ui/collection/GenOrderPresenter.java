/*
 * Creates a POS collection order for the attached view. generateOrder converts the amount to fen,
 * shows loading and sends the order details through a lazily built order model. On success it
 * parses the reply into a map, checks the required fields, stores the trade number globally and
 * hands a PosOrder to the view. On error it hides loading, shows the exception text and resets the
 * view state. The view may be absent at any callback, so getView is read and null-checked at each
 * use.
 */
package com.talnevel.dzgplus.ui.collection;

import android.widget.Toast;

import com.socks.library.KLog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.base.BaseFragment;
import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.utils.parser.ResultParser;
import com.talnevel.dzgplus.data.api.IOrderModel;
import com.talnevel.dzgplus.data.api.OrderModel;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.pos.PosTradeType;
import com.talnevel.dzgplus.data.response.PosOrder;
import com.talnevel.dzgplus.global.GlobalState;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.utils.AmountUtils;

import io.reactivex.disposables.Disposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.Map;

public final class GenOrderPresenter extends BasePresenter<PermissionChromeClient.GenOrderView, UenBaseActivity> implements PermissionChromeClient.GenOrderPresenterApi {

	private final UenBaseActivity activity;

	public final UenBaseActivity getActivity() {
		return this.activity;
	}

	private final BaseFragment fragment;

	public final BaseFragment getFragment() {
		return this.fragment;
	}

	@Override
	public void generateOrder(String tradeAmount, String phoneNum, PosTradeType posTradeType, String terminalSn, boolean standardMode) {
		// Only the request gets the fen value; the PosOrder built later keeps the original
		// tradeAmount string as entered.
		String formatAmount2Fen = AmountUtils.yuanToFen(tradeAmount);
		PermissionChromeClient.GenOrderView currentView = this.getView();

		if (currentView != null) {
			currentView.showLoading();
		}

		// The request carries the fen amount, phone number, trade-type code and a mode flag of "1"
		// or "0"; terminalSn is not sent and is only copied into the PosOrder.
		this.getOrderModel()
				.updateMerchantInfo(formatAmount2Fen,
						phoneNum,
						posTradeType.getPosTradeTypeCode(),
						standardMode ? "1" : "0",
						new ResponseCallback<String>() {
					@Override
					public void onSuccess(String t) {
						PermissionChromeClient.GenOrderView currentView = getView();

						if (currentView != null) {
							currentView.hideLoading();
						}

						// If parsing yields null, nothing more happens: loading is already hidden,
						// no toast is shown and the view is not reset.
						Map<String, String> result = ResultParser.parseResult(t);

						if (result != null) {
							String tradeNo = result.get("TRADENO");
							String createTime = result.get("CREATETIME");
							String expiredTime = result.get("EXPIREDTIME");
							String bigShopSelect = result.get("APPBIGSHOPSELECT");
							// The trade number, create time and big-shop flag must all be non-null
							// and non-empty; expiredTime is passed on even when null or empty.
							if (tradeNo != null && tradeNo.length() != 0)
								if (createTime != null && createTime.length() != 0)
									if (bigShopSelect != null && bigShopSelect.length() != 0) {
										// Only the exact string "1" means big shop, so "0", "2" or
										// " 1" all give false.
										boolean bigShop = "1".equals(bigShopSelect);

										PosOrder order = new PosOrder(tradeNo, createTime, expiredTime, tradeAmount, posTradeType, terminalSn, bigShop);
										// The trade number is stored globally before the view
										// check, so it is kept even when no view is attached.
										GlobalState.tradeNo = tradeNo;
										PermissionChromeClient.GenOrderView orderView = getView();

										if (orderView != null) {
											orderView.showOrder(order);
										}

										return;
									}

							// Reached when any required field is missing: a long toast is shown on
							// the activity and the three values are logged, with no resetState
							// call in this path.
							Toast.makeText(getActivity(), "订单信息生成有误，请重新操作", Toast.LENGTH_LONG).show();
							KLog.e(tag, "[ORDER ERROR] tradeNo = " + tradeNo + " createTime=" + createTime + " bigShopSelect=" + bigShopSelect);
						}
					}

					@Override
					public void onError(ApiException throwable) {
						PermissionChromeClient.GenOrderView currentView = getView();

						if (currentView != null) {
							currentView.hideLoading();
						}

						// Loading, toast and reset each read getView again, so each step is
						// skipped on its own if the view is gone.
						PermissionChromeClient.GenOrderView toastView = getView();

						if (toastView != null) {
							toastView.showToast(throwable.toString());
						}

						PermissionChromeClient.GenOrderView stateView = getView();

						if (stateView != null) {
							stateView.resetState();
						}
					}

					// The Disposable is not kept, so this presenter cannot cancel the request
					// itself.
					@Override
					public void onSubscribe(Disposable d) {
					}
				});
	}

	private final String tag = "GenOrderPresenter";
	/**
	 * Holds the OrderModel built on the first getOrderModel call, which is the first
	 * generateOrder.
	 */
	private final Lazy orderModel;

	private final IOrderModel getOrderModel() {
		return (IOrderModel) orderModel.getValue();
	}

	/**
	 * The view and activity go to BasePresenter and are also kept here; activity may be null, in
	 * which case the fragment supplies the lifecycle.
	 */
	public GenOrderPresenter(PermissionChromeClient.GenOrderView view, UenBaseActivity activity, BaseFragment fragment) {
		super(view, activity);
		this.view = view;
		this.activity = activity;
		this.fragment = fragment;
		// Bind the model to the activity's lifecycle, or to the fragment's when there is no activity
		this.orderModel = LazyKt.lazy((Function0) (new Function0() {
			public final OrderModel createOrderModel() {
				return GenOrderPresenter.this.getActivity() != null ? new OrderModel((LifecycleProvider) GenOrderPresenter.this.getActivity()) : new OrderModel((LifecycleProvider) GenOrderPresenter.this.getFragment());
			}

			@Override
			public Object invoke() {
				return createOrderModel();
			}
		}));
	}

	private final PermissionChromeClient.GenOrderView view;
}

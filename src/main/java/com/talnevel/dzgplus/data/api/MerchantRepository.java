/*
 * Sends the merchant requests: bank, card-holder and shop data, file upload, profile and
 * settlement changes, balance, QR-code payment, trade records, function status, contracts,
 * withdrawal and value-added service. Each method runs the same pipeline: it builds a Retrofit
 * call from getApi() or getApi2() using the caller's params string, wraps it with
 * HttpRxObservable.getObservable and the stored lifecycle provider, pairs it with a ResultObserver
 * carrying a tag and the callback, and submits it to HttpConfigHolder. No method returns data
 * directly; success and failure arrive only through the ResponseCallback. Unlike the other
 * repositories, it implements no interface, so callers depend on this concrete class.
 */
package com.talnevel.dzgplus.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.model.ApiResult;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AgainSignStatusResponse;
import com.talnevel.dzgplus.data.response.DrawResponse;
import com.talnevel.dzgplus.data.response.FileUploadResponse;
import com.talnevel.dzgplus.data.response.MainBankInfoResponse;
import com.talnevel.dzgplus.data.response.MerChantFunctionResponse;
import com.talnevel.dzgplus.data.response.MerchantBalanceResponse;
import com.talnevel.dzgplus.data.response.MerchantBillListResponse;
import com.talnevel.dzgplus.data.response.MerchantInfoResponse;
import com.talnevel.dzgplus.data.response.MerchantQrCodeResponse;
import com.talnevel.dzgplus.data.response.OpenPayStatusResonse;
import com.talnevel.dzgplus.data.response.SignStatusResponse;
import com.talnevel.dzgplus.data.response.XinShanShopInfoResponse;
import com.talnevel.dzgplus.data.response.XinShanSubmitResponse;

import io.reactivex.Observable;

/**
 * 用于处理商户相关业务请求
 */
public final class MerchantRepository {

	/**
	 * Shared by every request this instance starts; set once in the constructor and never
	 * replaced.
	 */
	private final LifecycleProvider<?> lifecycleProvider;

	public MerchantRepository(LifecycleProvider<?> lifecycleProvider) {
		this.lifecycleProvider = lifecycleProvider;
	}

	/**
	 * 获取主结算银行信息
	 *
	 * @param params 请求参数 json
	 */
	public void getMainBankInfo(String params, ResponseCallback<MainBankInfoResponse> response) {
		// Uses getApi(); methods in this class are split between getApi() and getApi2(), and the
		// choice must match the service that actually declares the call.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().fetchMainBank(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("fetchMainBank", response), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获取新闪持卡人信息
	 */
	public void getXinShanShopInfo(String params, ResponseCallback<XinShanShopInfoResponse> listener) {
		// Tag and service call are both getXinShanShopInfo, unlike several methods below whose
		// tags differ from their calls.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getXinShanShopInfo(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getXinShanShopInfo", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 上传文件信息
	 */
	public void uploadFile(String params, ResponseCallback<FileUploadResponse> listener){
		// The file information travels as the same params string as every other request here, so
		// whatever encoding the server expects must already be in params.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().fileUpload(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("fileUpload", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 提交新闪信息
	 */
	public void submitXinShan(String params, ResponseCallback<XinShanSubmitResponse> listener){
		// Goes through getApi2(), although the shop-info lookup above uses getApi(); the tag names
		// the service call addXinShanMerchant.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().addXinShanMerchant(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("addXinShanMerchant", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 更新商户基本信息
	 */
	public void modifyBase(String params, ResponseCallback<ApiResult> listener) {
		// Delivers a plain ApiResult instead of a dedicated response class, so the callback sees
		// only the generic result model.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().modifyBase(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("modifyBase", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 修改结算信息
	 *
	 * @param params 请求参数 json
	 */
	public void modifySettle(String params, ResponseCallback<String> listener) {
		// The result type is String, as in autoAdd, so the callback receives the value as
		// delivered rather than a parsed model.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().modifySettle(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("modifySettle", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 获取商户资料
	 */
	public void queryMerchant(String params, ResponseCallback<MerchantInfoResponse> listener) {
		// The tag is the service call name merchantQuery, not queryMerchant.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().merchantQuery(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("merchantQuery", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 查询商户余额
	 *
	 * @param params 请求参数 json
	 */
	public void queryMerchantBalance(String params, ResponseCallback<MerchantBalanceResponse> listener) {
		// The tag "mercQueryBalance" differs from both this method and the service call
		// queryXinShanBalance, so search by all three names when tracing it.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().queryXinShanBalance(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("mercQueryBalance", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 新闪聚合码支付
	 *
	 * @param params 请求参数 json
	 */
	public void queryMerchantQrCode(String params, ResponseCallback<MerchantQrCodeResponse> listener) {
		// The tag "mercXinShanScanPay" differs from the service call scanPayXinShan. The response
		// type MerchantQrCodeResponse is shared with queryTrade, so a change to that class affects
		// both requests.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().scanPayXinShan(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("mercXinShanScanPay", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 交易记录查询
	 *
	 * @param params 请求参数 json
	 */
	public void queryTradeRecordList(String params, ResponseCallback<MerchantBillListResponse> listener) {
		// Goes through getApi2(), and its tag equals both the method and the service call name.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().queryTradeRecordList(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("queryTradeRecordList", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 更新新闪开通支付状态
	 *
	 * @param params 请求参数 json
	 */
	public void updateXinShanOpenPayStatus(String params, ResponseCallback<OpenPayStatusResonse> listener) {
		// Tag, method and service call all share the name updateXinShanOpenPayStatus.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().updateXinShanOpenPayStatus(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("updateXinShanOpenPayStatus", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 查询用户已经开通的功能
	 *
	 * @param params   请求参数值json
	 * @param listener 回调
	 */
	public void queryFunctionStatus(String params, ResponseCallback<MerChantFunctionResponse> listener) {
		// Delivers MerChantFunctionResponse through getApi2(), and the tag matches the method
		// name.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().queryFunctionStatus(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("queryFunctionStatus", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 查询账单详情二维码支付
	 *
	 * @param params   请求参数值json
	 * @param listener 回调
	 */
	public void queryTrade(String params, ResponseCallback<MerchantQrCodeResponse> listener) {
		// The tag "queryTrade" names this method, while the service call is queryTradeXinShan on
		// getApi(); the result type is the same as in queryMerchantQrCode.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().queryTradeXinShan(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("queryTrade", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 余额提现
	 */
	public void draw(String params, ResponseCallback<DrawResponse> listener) {
		// Sent through getApi(), with tag, method and service call all named draw.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().draw(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("draw", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 查询合同
	 */
	public void queryContract(String params, ResponseCallback<SignStatusResponse> listener) {
		// Returns SignStatusResponse through getApi2().
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().queryContract(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("queryContract", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 电子合同重新签约
	 */
	public void electronicResign(String params, ResponseCallback<AgainSignStatusResponse> listener) {
		// Resigning returns AgainSignStatusResponse, a different type from the one queryContract
		// delivers.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().electronicResign(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("electronicResign", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}

	/**
	 * 自动增值服务的开通
	 */
	public void autoAdd(String params, ResponseCallback<String> listener) {
		// The tag "autoAdd" names this method, while the service call is autoAddXinShan; the
		// result arrives as a String.
		Observable observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi2().autoAddXinShan(params), lifecycleProvider);
		RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("autoAdd", listener), observable);
		HttpConfigHolder.getInstance().execute(subscriber);
	}
}

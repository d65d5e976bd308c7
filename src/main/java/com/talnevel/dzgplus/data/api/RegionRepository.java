/*
 * Supplies child regions to the address picker. Given a parent AreaItem, loadSubRegions asks the
 * server for the areas under that item's code. The nested RegionListCallback turns the reply into
 * AreaItem objects and passes them to an AddressCallback. An invalid parent and a failed request
 * both end in AddressCallback.onError.
 */
package com.talnevel.dzgplus.data.api;

import android.text.TextUtils;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.MerchantApi;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.RegionData;
import com.talnevel.dzgplus.data.response.RegionInfoResponse;
import com.talnevel.utilslib.widget.selAddress.loader.AddressCallback;
import com.talnevel.utilslib.widget.selAddress.model.AddressProvider;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class RegionRepository implements AddressProvider {

    /**
     * May be null; loadSubRegions checks this and then builds the observable with the overload
     * that takes no provider.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public RegionRepository(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void loadSubRegions(int level, AreaItem address, AddressCallback addressCallback) {
        // A null item or an empty code cannot name a parent, so no request is sent, and the
        // callback gets an IllegalArgumentException at once on the calling thread.
        if (address != null && !TextUtils.isEmpty(address.getCode())) {
            // Raw type, because the adapter is handed to ResultObserver untyped. It converts the
            // network callback into calls on the picker's AddressCallback.
            ResponseCallback responseCallback = new RegionListCallback(addressCallback);

            // Passed unchanged as the first argument of queryParentCode, together with the
            // parent's code.
            String areaTYpe = "199031";
            MerchantApi api = ParamServiceProvider.INSTANCE.getParamService();
            // queryParentCode only builds the request string; the request itself goes out through
            // getRegionInfo below.
            String req = api.queryParentCode(areaTYpe, address.getCode());

            Observable observable;
            if (lifecycleProvider != null) {
                observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getRegionInfo(req), lifecycleProvider);
            } else {
                observable = HttpRxObservable.getObservable(ApiProvider.INSTANCE.getApi().getRegionInfo(req));
            }

            // The tag "getAddress" differs from the service call getRegionInfo.
            RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<>("getAddress", responseCallback), observable);
            HttpConfigHolder.getInstance().execute(subscriber);
        } else {
            addressCallback.onError(new IllegalArgumentException("parentCode must be not null!"));
        }
    }


    /**
     * Adapts the network ResponseCallback to AddressCallback. A null AddressCallback is accepted,
     * and every method below then does nothing for it.
     */
    public static final class RegionListCallback implements ResponseCallback<RegionInfoResponse> {

        private final AddressCallback callback;

        public RegionListCallback(AddressCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(RegionInfoResponse response) {
            dispatchRegions(response);
        }

        /**
         * Copies the code and name of each RegionData into an AreaItem, keeping the server's
         * order. Null data gives an empty list, which is still passed to onLoaded, so the picker
         * is told there are no sub-regions; for example, three returned regions become three
         * AreaItems.
         */
        public void dispatchRegions(RegionInfoResponse response) {
            final List<AreaItem> list = new ArrayList<>();

            List<RegionData> data = response.getData();
            if (data != null) {
                for (RegionData item : data) {
                    AreaItem region = new AreaItem(item.getCode(), item.getName());
                    list.add(region);
                }
            }
            if (callback != null) {
                callback.onLoaded(list);
            }
        }

        /**
         * No Disposable is kept, so this callback cannot cancel the request itself.
         */
        @Override
        public void onSubscribe(Disposable d) {
        }

        /**
         * Forwards the ApiException unchanged; if the callback is null, the error is dropped.
         */
        @Override
        public void onError(ApiException throwable) {
            if (callback != null) {
                callback.onError(throwable);
            }
        }
    }
}

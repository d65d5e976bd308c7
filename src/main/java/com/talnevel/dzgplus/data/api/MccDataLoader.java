/*
 * Loads MCC picker tiers level by level and caches each tier in groupedMccs, keyed by the parent's
 * mcc code (null for the top tier). loadMccs serves a cached tier when one matches; otherwise it
 * builds a query and sends it through getXinShanMcc, executed by HttpConfigHolder. The anonymous
 * ResponseCallback converts the reply to PickerItems, appends it to the cache and hands it to the
 * picker callback; errors deliver an empty list. Within this class the cache is only ever appended
 * to.
 */
package com.talnevel.dzgplus.data.api;

import android.util.Log;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.baselib.net.config.HttpConfigHolder;
import com.talnevel.baselib.net.retrofit.RetrofitRequest;
import com.talnevel.baselib.net.retrofit.observer.HttpRxObservable;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.api.merchant.ResultObserver;
import com.talnevel.dzgplus.api.ApiProvider;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.BusinessInformationResponse;
import com.talnevel.dzgplus.data.response.MccResponse;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerCallback;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerDataSource;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;

import io.reactivex.disposables.Disposable;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class MccDataLoader implements PickerDataSource<PickerItem> {
    // 按上级mcc缓存的mcc列表
    private List<Pair<String, List<PickerItem>>> groupedMccs = new ArrayList<>();
    private final LifecycleProvider<?> lifecycleProvider;
    public MccDataLoader(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void loadMccs(int curLvl, PickerItem mcc, PickerCallback<PickerItem> callback) {
        // The parent's level plus one, or 1 for the top tier; e.g. parent level "1" gives "2". A
        // non-numeric level throws NumberFormatException.
        int lvl = 1;
        if (mcc != null){
            lvl = Integer.parseInt(mcc.getLvl()) + 1;
        }
        // 有缓存时优先从缓存中取
        if (!groupedMccs.isEmpty()){
            // Top-tier lookup takes the first pair keyed null. If the cache is non-empty but holds
            // no such pair, the loop throws NoSuchElementException. With a null callback the
            // method returns without scanning or requesting.
            if (mcc  == null){
                if (callback != null){
                    Iterator iterator = groupedMccs.iterator();

                    Pair mccPair;
                    do{

                        if(!iterator.hasNext()){
                            throw new NoSuchElementException("Collection contains no element matching the predicate.");
                        }

                        mccPair = (Pair)iterator.next();
                    }while (mccPair.getFirst() != null);
                    callback.onResult((List<PickerItem>) mccPair.getSecond());
                }
                return;
            } else{
                // Returns the first pair whose key equals the parent's mcc code; a parent with a
                // null mcc code matches the top-tier entry. With no match, execution falls through
                // to the network request.
                Collection list = new ArrayList(CollectionsKt.collectionSizeOrDefault(groupedMccs, 10));
                for (Pair<String, List<PickerItem>> mccPair : groupedMccs) {
                    if (Intrinsics.areEqual(mccPair.getFirst(), mcc != null ? ((PickerItem) mcc).getMcc() : null)){
                        if (callback != null){
                            callback.onResult((List<PickerItem>) mccPair.getSecond());
                        }
                        return;
                    }else{
                        list.add(Unit.INSTANCE);
                    }
                }
            }
        }

        String reqString = ParamServiceProvider.Companion.getParamService().queryMccList(String.valueOf(lvl),
                mcc != null ? ((PickerItem) mcc).getMcc() : null);
        io.reactivex.Observable request = ApiProvider.Companion.getApi().getXinShanMcc(reqString);
        io.reactivex.Observable observable = HttpRxObservable.getObservable(request, lifecycleProvider);
        // Starts as an empty list, so onError, and onSuccess with a null list, still hand the
        // picker a non-null list.
        Ref.ObjectRef<List<PickerItem>> mccHolder = new Ref.ObjectRef<>();
        mccHolder.element = new ArrayList<>();
        RetrofitRequest subscriber = new RetrofitRequest(new ResultObserver<MccResponse>(
                "getXinShanMcc", new ResponseCallback<MccResponse>(){

            @Override
            public void onSuccess(MccResponse t) {
                List<BusinessInformationResponse> list = t.getList();
                if (list != null){
                    Iterable<BusinessInformationResponse> iterable = (Iterable)list;
                    Collection reqPickerItems = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable,  10)));

                    // This loop variable shadows the parent only inside the loop; afterwards mcc
                    // again means the parent item, which supplies the cache key.
                    for (BusinessInformationResponse mcc : iterable){
                        PickerItem pickerItem = new PickerItem(mcc.getId(), mcc.getName(), mcc.getLvl(), mcc.getParentId(), mcc.getMcc());
                        reqPickerItems.add(pickerItem);
                    }
                    // The same list instance is cached and delivered, so a consumer that mutates
                    // it also changes the cached tier.
                    mccHolder.element = CollectionsKt.toMutableList((Collection) (List) reqPickerItems);
                    // Pairs are appended without checking for an existing key. Overlapping
                    // requests for one parent can leave duplicates, and lookups then use the
                    // first.
                    if (mcc != null){
                        groupedMccs.add(new Pair<String, List<PickerItem>>(((PickerItem) mcc).getMcc(), (List<PickerItem>)mccHolder.element));
                    }else{
                        groupedMccs.add(new Pair<String, List<PickerItem>>(null, (List<PickerItem>)mccHolder.element));
                    }
                }
                if (callback != null){

                    callback.onResult((List<PickerItem>) mccHolder.element);
                }
            }

            @Override
            public void onError(ApiException throwable) {
                if (callback != null){
                    callback.onResult((List<PickerItem>) mccHolder.element);
                }
                Log.e("onError!!", throwable.getMsg());
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
        }), observable);
        HttpConfigHolder.getInstance().execute(subscriber);
    }

    /**
     * Returns the live cache list rather than a copy, so changes made through it affect later
     * loadMccs lookups.
     */
    public static final List getGroupedMccs(MccDataLoader loader) {
        return loader.groupedMccs;
    }
}

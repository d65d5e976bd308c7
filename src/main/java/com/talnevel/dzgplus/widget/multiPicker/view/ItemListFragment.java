/*
 * One page of a multi-level picker: a RecyclerView list whose items are loaded from an
 * IMultiPickModel for a given parent item. setCode asks the model for this page's items under the
 * parent, clears and refills pickList in place, and marks the preselected item in the adapter.
 * Tapping a row records it and reports it, with this page's type, to the InnerPickListener. This
 * is a plain object, not an Android fragment, and it builds its view in the constructor.
 */
package com.talnevel.dzgplus.widget.multiPicker.view;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.talnevel.dzgplus.R;
import com.talnevel.dzgplus.widget.multiPicker.adapter.PickerAdapter;
import com.talnevel.dzgplus.widget.multiPicker.listener.InnerPickListener;
import com.talnevel.dzgplus.widget.multiPicker.model.BaseItem;
import com.talnevel.dzgplus.widget.multiPicker.model.IMultiPickModel;
import com.talnevel.dzgplus.widget.multiPicker.model.IPickerCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ItemListFragment<T extends BaseItem> {

    /**
     * Page type values, restricted by PageType. Page_4 is handled specially when its load returns
     * no items.
     */
    public static final int PAGE_1 = 0;
    public static final int PAGE_2 = 1;
    public static final int PAGE_3 = 2;
    public static final int Page_4 = 3;

    private Context context;
    private InnerPickListener<T> listener;
    private RecyclerView rcvAddress;
    private PickerAdapter<T> pickerAdapter;
    /**
     * The same list object is handed to the adapter. Updates clear and refill it, then notify the
     * adapter.
     */
    private List<T> pickList;
    private IMultiPickModel<T> multiPickModel;

    private int type;
    private T parentCode;
    private T selectCode;

    /**
     * The raw InnerPickListener is stored as InnerPickListener<T> without a check. The view is
     * built here, so getView works right after construction.
     */
    public ItemListFragment(Context context, @PageType int type, IMultiPickModel<T> model, InnerPickListener listener) {
        this.pickList = new ArrayList<>();
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.multiPickModel = model;
        initView();
    }

    public View initView() {
        // Inflated with a null parent, so the caller must attach the returned view to its
        // container.
        rcvAddress = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.rcv_address, null);
        rcvAddress.setLayoutManager(new LinearLayoutManager(context));
        pickerAdapter = new PickerAdapter<>(context, pickList, null);
        pickerAdapter.setPickerItemOnClickListener(new PickerAdapter.PickerItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                selectCode = pickList.get(position);
                if (listener != null) {
                    listener.pick(type, pickList.get(position));
                }
            }
        });
        rcvAddress.setAdapter(pickerAdapter);
        return rcvAddress;
    }

    public View getView() {
        return rcvAddress;
    }

    public void setCode(T parentCode, final T selectCode) {
        this.parentCode = parentCode;
        this.selectCode = selectCode;
        // Without a model nothing loads, and the list keeps its old items.
        if (multiPickModel != null) {
            multiPickModel.getItemList(type, parentCode, new IPickerCallback<T>() {
                @Override
                public void onAddressResp(List<T> data) {
                    // On Page_4, a null or empty result calls pick(Page_4, null) and returns
                    // before the list is touched, so the previous items stay on screen.
                    if (type == ItemListFragment.Page_4 && (data == null || data.size() <= 0)) {
                        listener.pick(type, null);
                        return;
                    }
                    pickList.clear();
                    // On the other pages the model must pass a non-null list, because addAll
                    // throws on null.
                    pickList.addAll(data);
                    if (selectCode != null) {
                        // The mark is keyed by id, so the preselected item does not need to be the
                        // same object as any loaded item.
                        pickerAdapter.setId(selectCode.getId());
                    }
                    pickerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                    // Load errors are logged, and the old items are cleared.
                    e.printStackTrace();
                    pickList.clear();
                    pickerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Source-only annotation that limits the constructor's type argument to the four page
     * constants.
     */
    @IntDef({PAGE_1, PAGE_2, PAGE_3, Page_4})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
    }
}

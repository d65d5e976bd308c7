/*
 * Shows one level of an address hierarchy (province, city, county or town) as a RecyclerView list.
 * The constructor builds the view and an adapter that shares addressList. setAddress then asks the
 * model for the entries under a parent and fills the list when the callback answers. Tapping an
 * entry records it and reports a copy of it to the listener, together with this level's type.
 */
package com.talnevel.utilslib.widget.selAddress.view;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.talnevel.utilslib.R;
import com.talnevel.utilslib.widget.selAddress.adapter.AddressAdapter;
import com.talnevel.utilslib.widget.selAddress.listener.IAddressSelectListener;
import com.talnevel.utilslib.widget.selAddress.model.Address;
import com.talnevel.utilslib.widget.selAddress.model.IAddressCallback;
import com.talnevel.utilslib.widget.selAddress.model.IAddressModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AddressFragment {
    @IntDef(value = {ADDRESS_PROVINCE, ADDRESS_CITY, ADDRESS_COUNTY, ADDRESS_TOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AddressType {
    }

    public static final int ADDRESS_PROVINCE = 0;
    public static final int ADDRESS_CITY = 1;
    public static final int ADDRESS_COUNTY = 2;
    public static final int ADDRESS_TOWN = 3;
    /**
     * Which level this instance shows, as one of the four constants; the same value goes to both
     * the model and the listener.
     */
    private int type = 0;

    private Context context;
    private IAddressSelectListener listener;
    private IAddressModel addressModel;

    private Address parentAddress;
    private Address selectAddress;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then followed
     * by notifyDataSetChanged, never replaced.
     */
    private List<Address> addressList = new ArrayList<>();
    private RecyclerView rcvAddress;
    private AddressAdapter addressAdapter;

    public AddressFragment(Context context, @AddressType int type,IAddressModel addressModel, IAddressSelectListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.addressModel = addressModel;
        initView();
    }

    /**
     * Called once by the constructor. Calling it again inflates a new list and adapter, and
     * getView then returns the new view. The list is inflated without a parent, so the caller must
     * attach the returned view itself.
     */
    public View initView() {
        rcvAddress = (RecyclerView) LayoutInflater.from(this.context).inflate(R.layout.rcv_address, null);
        rcvAddress.setLayoutManager(new LinearLayoutManager(this.context));

        addressAdapter = new AddressAdapter(this.context, addressList, null);

        addressAdapter.setAddressItemOnClick(new AddressAdapter.AddressItemOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // The listener gets a new Address holding only the code and name, while
                // selectAddress keeps the list's own object.
                Address address = new Address(addressList.get(position).getCode(),addressList.get(position).getName());
                selectAddress = addressList.get(position);
                if (listener != null) {
                    listener.selectAddress(type, address);
                }
            }
        });
        rcvAddress.setAdapter(addressAdapter);

        return rcvAddress;
    }

    public View getView() {
        return rcvAddress;
    }

    /**
     * Results arrive whenever the model calls back. Without a model, nothing is loaded and the
     * list keeps its old entries.
     */
    public void setAddress(Address parent, Address selectAddress) {
        this.parentAddress = parent;
        this.selectAddress = selectAddress;
        if (addressModel != null) {
            addressModel.getAddress(type, parent, new IAddressCallback() {
                @Override
                public void onAddressResp(List<Address> data) {
                    // For the town level, an empty or null answer is reported to the listener as a
                    // null selection instead of showing an empty list. Other answers replace the
                    // list and mark the given selection in the adapter.
                    if (type == ADDRESS_TOWN && (data == null || data.size() <= 0)) {
                        listener.selectAddress(type, null);
                    } else {
                        addressList.clear();
                        addressList.addAll(data);

                        addressAdapter.setAddress(selectAddress);
                        addressAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Failures are printed, and the list is emptied so no stale level is shown.
                    e.printStackTrace();
                    addressList.clear();
                    addressAdapter.notifyDataSetChanged();
                }
            });
        }
    }

}

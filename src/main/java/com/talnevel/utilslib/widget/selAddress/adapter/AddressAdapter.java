/*
 * RecyclerView adapter that shows each Address as a padded TextView built in code. The row whose
 * code equals the current selection is red and the rest are dark gray. Clicks report the holder's
 * adapter position to an AddressItemOnClickListener, which maps it back to the list. setAddress
 * only stores the new selection, so the caller must notify the adapter before the colours refresh.
 */
package com.talnevel.utilslib.widget.selAddress.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnevel.utilslib.widget.selAddress.model.Address;

import java.util.List;

/**
 * 一级地址的列表；选中的一项（编码相同）高亮
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.Holder> {
    private final Context context;
    private final List<Address> list;
    /**
     * The currently chosen address; rows are matched to it by code, not by identity.
     */
    private Address address;
    private AddressItemOnClickListener itemOnClickListener;

    public AddressAdapter(Context context, List<Address> list, Address address) {
        this.context = context;
        this.list = list;
        this.address = address;
    }

    public void setAddressItemOnClick(AddressItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 12dp converted to pixels, for example 36px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Address item = list.get(position);
        holder.text.setText(item.getName());
        // A null selection or a null code matches nothing, so no row is highlighted.
        boolean chosen = address != null && address.getCode() != null && address.getCode().equals(item.getCode());
        holder.text.setTextColor(chosen ? Color.RED : Color.DKGRAY);
        // A new listener is set on every bind and replaces the one left from the row's previous
        // item.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    // Reads the position at click time rather than the bound position, so it stays
                    // correct after inserts or moves; it can be RecyclerView.NO_POSITION (-1)
                    // while the row is being removed.
                    itemOnClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    /**
     * Receives the clicked row's position in the list given to the constructor.
     */
    public interface AddressItemOnClickListener {
        void onItemClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            this.text = itemView;
        }
    }
}

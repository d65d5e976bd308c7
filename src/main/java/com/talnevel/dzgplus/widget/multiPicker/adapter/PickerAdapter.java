/*
 * Shows BaseItem rows in a RecyclerView, each as a padded TextView that displays the item's name.
 * The row whose getId equals the stored id is drawn red and the others dark gray. A tap reports
 * only the row's position to the PickerItemOnClickListener, so the caller maps it back to its own
 * list.
 */
package com.talnevel.dzgplus.widget.multiPicker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnevel.dzgplus.widget.multiPicker.model.BaseItem;

import java.util.List;

/**
 * 一级选项的列表；编号为 id 的一项高亮
 */
public class PickerAdapter<T extends BaseItem> extends RecyclerView.Adapter<PickerAdapter.Holder> {
    private final Context context;
    private final List<T> list;
    private String id;
    private PickerItemOnClickListener itemOnClickListener;

    public PickerAdapter(Context context, List<T> list, String id) {
        this.context = context;
        this.list = list;
        this.id = id;
    }

    public void setPickerItemOnClickListener(PickerItemOnClickListener listener) {
        this.itemOnClickListener = listener;
    }

    /**
     * Only stores the id. Rows already on screen keep their colors until they are bound again, for
     * example after notifyDataSetChanged.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 12 dp to pixels: at density 2.0 this is 24 px on each side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        T item = list.get(position);
        holder.text.setText(item.getName());
        // A null id highlights nothing. Because the match is by string equality, two items that
        // share an id are both drawn red.
        boolean chosen = id != null && id.equals(item.getId());
        holder.text.setTextColor(chosen ? Color.RED : Color.DKGRAY);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemOnClickListener != null) {
                    // Reads the position at tap time rather than at bind time, so a row that moved
                    // since binding reports where it is now. RecyclerView gives NO_POSITION (-1)
                    // while a row is being removed.
                    itemOnClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface PickerItemOnClickListener {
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

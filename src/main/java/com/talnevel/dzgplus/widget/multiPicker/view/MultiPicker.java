/*
 * Runs a level-by-level pick inside a dialog. onCreateView builds a header TextView and a
 * ListView, then loadLevel asks the data source for the rows under the last picked item, falling
 * back to the provider when no source is set. showItems puts the answer into items, the list the
 * ArrayAdapter shares. A tap passes that row to pick, which appends it to picked and either loads
 * the next level or calls finishPick. finishPick hands the picked items, padded with nulls, to
 * every listener that is set and then dismisses the dialog.
 */
package com.talnevel.dzgplus.widget.multiPicker.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.dzgplus.widget.multiPicker.model.BaseItem;
import com.talnevel.dzgplus.widget.multiPicker.model.IMultiPickModel;
import com.talnevel.dzgplus.widget.multiPicker.model.IPickerCallback;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerCallback;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级（至多四级）逐级选择框，如行业（mcc）。每一级由数据来源按上一级所选加载；选到最后一级，或下一级
 * 没有数据时，把所选各级交给监听并关闭。
 */
public class MultiPicker<T extends BaseItem> extends DialogFragment {
    /**
     * With showThirdLevel true, lastLevel is MAX_LEVELS - 1 = 3, so the pick ends once four items
     * are picked.
     */
    private static final int MAX_LEVELS = 4;

    private PickerDataSource<T> dataSource;
    /**
     * Used only when dataSource is null. Its items are cast to T with no runtime check.
     */
    private IMultiPickModel<? extends BaseItem> dataProvider;
    private boolean showThirdLevel = true;
    private OnPickListener<T> onPickListener;
    private OnPickedListener<T> onPickedListener;
    private OnItemSelectedListener<T> onItemSelectedListener;

    /**
     * Items picked so far: index i holds the level-i pick, so the list's size is the level to load
     * next.
     */
    private final List<T> picked = new ArrayList<>();
    /**
     * Rows of the current level. The ArrayAdapter wraps this same list, so it is cleared and
     * refilled in place and then notified.
     */
    private final List<T> items = new ArrayList<>();
    private ArrayAdapter<T> adapter;
    private TextView tvPath;

    public void setDataSource(PickerDataSource<T> dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataProvider(IMultiPickModel<? extends BaseItem> dataProvider) {
        this.dataProvider = dataProvider;
    }

    /** Levels always load one under the other here, so a picker with or without cascade behaves alike. */
    public void setCascade(boolean cascade) {
    }

    /** false: the pick ends after the second level. */
    public void setShowThirdLevel(boolean showThirdLevel) {
        this.showThirdLevel = showThirdLevel;
    }

    public void setOnPickListener(OnPickListener<T> listener) {
        this.onPickListener = listener;
    }

    public void setOnPickedListener(OnPickedListener<T> listener) {
        this.onPickedListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.onItemSelectedListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        tvPath = new TextView(getContext());
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tvPath.setPadding(pad, pad, pad, pad);
        root.addView(tvPath, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(items.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The first level loads as soon as the view exists, so a data source set after this point
        // misses it.
        loadLevel();
        return root;
    }

    private int lastLevel() {
        // Highest level index that can be picked: 3 normally, or 1 (two levels) when
        // showThirdLevel is false.
        return showThirdLevel ? MAX_LEVELS - 1 : 1;
    }

    private void loadLevel() {
        // With nothing picked this is level 0 with a null parent. After two picks it is level 2,
        // loaded under picked.get(1).
        final int level = picked.size();
        T parent = level == 0 ? null : picked.get(level - 1);
        // Old rows are removed at once so they cannot be tapped while the new level loads.
        items.clear();
        adapter.notifyDataSetChanged();
        tvPath.setText(pathText());
        // dataSource wins when both are set. With neither set, the list stays empty and nothing
        // can be picked.
        if (dataSource != null) {
            dataSource.loadMccs(level, parent, new PickerCallback<T>() {
                @Override
                public void onResult(List<T> list) {
                    showItems(level, list);
                }
            });
        } else if (dataProvider != null) {
            @SuppressWarnings("unchecked")
            IMultiPickModel<BaseItem> provider = (IMultiPickModel<BaseItem>) dataProvider;
            provider.getItemList(level, parent, new IPickerCallback<BaseItem>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onAddressResp(List<BaseItem> list) {
                    showItems(level, (List<T>) (List<?>) list);
                }

                @Override
                public void onError(Exception ex) {
                    // An error only replaces the header with the exception message. The rows stay
                    // empty, so the pick stays at this level.
                    if (tvPath != null) {
                        tvPath.setText(ex.getMessage());
                    }
                }
            });
        }
    }

    private void showItems(int level, List<T> list) {
        // Ignores a result whose level is not the one now awaited, so a late or repeated answer
        // cannot overwrite a later level's rows.
        if (adapter == null || level != picked.size()) {
            return;
        }
        // A null or empty answer below the first level means the last pick has no children, so the
        // pick ends with what is already picked. At level 0 an empty list is shown instead.
        if ((list == null || list.isEmpty()) && level > 0) {
            finishPick();
            return;
        }
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private String pathText() {
        // The header is 请选择 followed by each picked name after a space; for example, picks A and B
        // give "请选择 A B".
        StringBuilder builder = new StringBuilder("请选择");
        for (T item : picked) {
            builder.append(' ').append(item.getName());
        }
        return builder.toString();
    }

    /**
     * With showThirdLevel false, the first tap makes the size 1, which is not above 1, so level 1
     * loads. The second tap makes it 2, and the pick finishes.
     */
    private void pick(T item) {
        picked.add(item);
        if (picked.size() > lastLevel()) {
            finishPick();
        } else {
            loadLevel();
        }
    }

    /**
     * Returns null for levels never reached, so finishPick can always pass four arguments.
     */
    private T level(int index) {
        return index < picked.size() ? picked.get(index) : null;
    }

    private void finishPick() {
        T first = level(0);
        T second = level(1);
        T third = level(2);
        T fourth = level(3);
        if (onPickListener != null) {
            onPickListener.onPicked(first, second, third, fourth);
            // Both methods are default no-ops, so an implementer can override either one and still
            // receive the result.
            onPickListener.onPick(first, second, third, fourth);
        }
        if (onPickedListener != null) {
            onPickedListener.onPicked(first, second, third, fourth);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onSelected(first, second, third, fourth);
        }
        // The state-loss variant does not throw if the host has already saved its state, which
        // matters because finishPick can run from a load callback at any time.
        dismissAllowingStateLoss();
    }

    /**
     * 选定回调；调用方以 onPicked 或 onPick 之名接收，两者都会收到同一结果。
     */
    public interface OnPickListener<T> {
        default void onPicked(T first, T second, T third, T fourth) {
        }

        default void onPick(T first, T second, T third, T fourth) {
        }
    }

    public interface OnPickedListener<T> {
        void onPicked(T first, T second, T third, T fourth);
    }

    public interface OnItemSelectedListener<T> {
        void onSelected(T first, T second, T third, T fourth);
    }
}

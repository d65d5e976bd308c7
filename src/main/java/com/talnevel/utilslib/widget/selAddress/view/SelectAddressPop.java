/*
 * Dialog that takes the user from province down through city and county, and optionally town, one
 * list at a time. showLevel clears the picks from that level down, asks the loader for the
 * children of the previous pick (or of ROOT), and fills the shared items list when the answer
 * comes back. pick stores the choice and then either loads the next level or finishes.
 * finishSelection hands all four slots to both listeners, with unfilled slots as null, and
 * dismisses. The loader and allowClear must be set before the view is created, because
 * onCreateView builds the layout and starts loading level 0 at once.
 */
package com.talnevel.utilslib.widget.selAddress.view;

import android.app.Dialog;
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

import com.talnevel.utilslib.widget.selAddress.loader.AddressCallback;
import com.talnevel.utilslib.widget.selAddress.loader.AddressLoader;
import com.talnevel.utilslib.widget.selAddress.model.AddressPresenter;
import com.talnevel.utilslib.widget.selAddress.model.AreaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区县（、乡镇）逐级选择框。每一级由数据来源按上一级所选加载；选到最后一级，或下一级
 * 没有数据时，把所选各级交给监听并关闭。
 */
public class SelectAddressPop extends DialogFragment {
    /**
     * Prompt for each level, indexed 0 to 3; level never goes above 3, so the index stays in
     * range.
     */
    private static final String[] LEVEL_NAMES = {"请选择省份", "请选择城市", "请选择区县", "请选择乡镇"};
    /** 省级的上一级：编码 "0" */
    private static final AreaItem ROOT = new AreaItem("0", "");

    private AddressLoader loader;
    private boolean showTown = true;
    private boolean allowClear = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * One slot per level; slots from the shown level onward are cleared, so a finished selection
     * never carries stale deeper picks.
     */
    private final AreaItem[] selected = new AreaItem[4];
    /**
     * Preset province, city and county, used only to pre-check matching rows; there is no preset
     * town.
     */
    private final AreaItem[] defaults = new AreaItem[3];
    private OnAddressSelectListener onAddressSelectListener;
    private OnAddressSelectedListener onAddressSelectedListener;

    /**
     * The level on screen; it is also used to drop late answers for a level the user has left.
     */
    private int level = 0;
    /**
     * Backing list of the ArrayAdapter; it is changed in place and the adapter is notified after
     * each change.
     */
    private final List<AreaItem> items = new ArrayList<>();
    private ArrayAdapter<AreaItem> adapter;
    private TextView tvPath;

    public void setAddressProvider(AddressLoader loader) {
        this.loader = loader;
    }

    public void setDataSource(AddressLoader loader) {
        this.loader = loader;
    }

    public void setRegionSource(AddressLoader loader) {
        this.loader = loader;
    }

    public void setPresenter(AddressPresenter presenter) {
        this.loader = presenter;
    }

    /**
     * Read in lastLevel at each pick, so changing it while the dialog is open takes effect on the
     * next pick.
     */
    public void setShowTown(boolean showTown) {
        this.showTown = showTown;
    }

    public void setAllowClear(boolean allowClear) {
        this.allowClear = allowClear;
    }

    public void setPopCancelable(boolean cancelable) {
        setCancelable(cancelable);
    }

    /**
     * Kept for onStart, and applied at once as well when the dialog already exists.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    /** 预选的省、市、区县（可为 null）：列表中与之编码相同的一项标为已选 */
    public void setSelectedAddress(AreaItem province, AreaItem city, AreaItem county) {
        // Read only by markDefault after a level loads, so presets set while the dialog is open
        // apply from the next loaded level.
        defaults[0] = province;
        defaults[1] = city;
        defaults[2] = county;
    }

    /**
     * Same as setSelectedAddress, as are the other three-argument setters below.
     */
    public void setDefaultAddress(AreaItem province, AreaItem city, AreaItem county) {
        setSelectedAddress(province, city, county);
    }

    public void setSelected(AreaItem province, AreaItem city, AreaItem county) {
        setSelectedAddress(province, city, county);
    }

    public void setSelectedArea(AreaItem province, AreaItem city, AreaItem county) {
        setSelectedAddress(province, city, county);
    }

    public void setInitialAddress(AreaItem province, AreaItem city, AreaItem county) {
        setSelectedAddress(province, city, county);
    }

    public void setDefaultItems(AreaItem province, AreaItem city, AreaItem county) {
        setSelectedAddress(province, city, county);
    }

    public void setAddress(AreaItem province, AreaItem city, AreaItem county) {
        setSelectedAddress(province, city, county);
    }

    public void setOnAddressSelectListener(OnAddressSelectListener listener) {
        this.onAddressSelectListener = listener;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.onAddressSelectedListener = listener;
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
        // The back option restarts at level 0, which clears every pick.
        if (allowClear) {
            TextView back = new TextView(getContext());
            back.setPadding(pad, 0, pad, pad);
            back.setText("重新选择");
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLevel(0);
                }
            });
            root.addView(back);
        }
        ListView listView = new ListView(getContext());
        // Single-choice rows show a radio mark; the adapter shares items, so changes to items
        // appear after notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up items directly, since it is the same list the adapter shows.
                pick(items.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Loading starts here, so the loader must already be set; with a null loader only the
        // prompt and an empty list appear.
        showLevel(0);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the stored flag each time the dialog starts, which covers a setter call made
        // before the dialog existed.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
    }

    private int lastLevel() {
        // Index of the deepest level: 3 (town), or 2 (county) when towns are hidden.
        return showTown ? 3 : 2;
    }

    private void showLevel(final int newLevel) {
        level = newLevel;
        // Clears this level and every deeper one: going back to city (1) drops city, county and
        // town but keeps the province.
        for (int i = newLevel; i < selected.length; i++) {
            selected[i] = null;
        }
        items.clear();
        // The old rows disappear at once instead of staying clickable while the next level loads.
        adapter.notifyDataSetChanged();
        tvPath.setText(LEVEL_NAMES[newLevel]);
        if (loader == null) {
            return;
        }
        // Level 0 asks for the children of ROOT (code "0"); deeper levels pass the pick from the
        // level above, which pick has just stored.
        loader.loadSubRegions(newLevel, newLevel == 0 ? ROOT : selected[newLevel - 1], new AddressCallback() {
            @Override
            public void onLoaded(List<AreaItem> list) {
                // An answer for a level the user has already left is dropped; pressing the back
                // option while cities load sets level to 0, so the city answer is ignored.
                if (level != newLevel || adapter == null) {
                    return;
                }
                // An empty answer below province level means there is nothing deeper, so the
                // choice ends here and the deeper slots stay null; an empty province list just
                // shows an empty list.
                if ((list == null || list.isEmpty()) && newLevel > 0) {
                    finishSelection();
                    return;
                }
                items.clear();
                if (list != null) {
                    items.addAll(list);
                }
                adapter.notifyDataSetChanged();
                // Pre-checking happens only once rows exist, because the preset is found by code
                // among them.
                markDefault(newLevel);
            }

            @Override
            public void onError(Exception e) {
                // The error message replaces the level prompt and the list stays empty; the only
                // way to reload is the back option, if allowClear added it, and that restarts at
                // level 0.
                if (tvPath != null) {
                    tvPath.setText(e.getMessage());
                }
            }
        });
    }

    private void markDefault(int atLevel) {
        // Level 3 has no preset, so the town list is never pre-checked.
        AreaItem preset = atLevel < defaults.length ? defaults[atLevel] : null;
        View view = getView();
        if (preset == null || preset.getCode() == null || view == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // Matches by code because the preset and the loaded items are distinct objects; only
            // the first match is checked.
            if (preset.getCode().equals(items.get(i).getCode())) {
                // The ListView is not kept in a field, so it is looked up in the view tree.
                ListView listView = findList(view);
                if (listView != null) {
                    listView.setItemChecked(i, true);
                    // setSelection scrolls the checked row into view.
                    listView.setSelection(i);
                }
                return;
            }
        }
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView it meets, or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pick(AreaItem item) {
        // The pick is stored before showLevel(level + 1) runs, because that call clears only the
        // later slots and reads this one as the parent.
        selected[level] = item;
        // With towns shown, a county pick (level 2) loads towns; with towns hidden it finishes.
        if (level >= lastLevel()) {
            finishSelection();
        } else {
            showLevel(level + 1);
        }
    }

    private void finishSelection() {
        // Slots past the last level reached are null; when showTown is false, town is always null.
        AreaItem province = selected[0];
        AreaItem city = selected[1];
        AreaItem county = selected[2];
        AreaItem town = selected[3];
        if (onAddressSelectListener != null) {
            onAddressSelectListener.onAddressSelected(province, city, county, town);
        }
        if (onAddressSelectedListener != null) {
            onAddressSelectedListener.onAddressSelected(province, city, county, town);
            // Both methods of this listener get the same result, so an implementation that
            // overrides both handles it twice.
            onAddressSelectedListener.onSelected(province, city, county, town);
        }
        // Tolerates state loss because this can run from an asynchronous load callback after the
        // host has saved its state.
        dismissAllowingStateLoss();
    }

    public interface OnAddressSelectListener {
        void onAddressSelected(AreaItem province, AreaItem city, AreaItem county, AreaItem town);
    }

    /**
     * 选定回调；调用方以 onAddressSelected 或 onSelected 之名接收，两者都会收到同一结果。
     */
    public interface OnAddressSelectedListener {
        /**
         * Empty defaults let a receiver override only the method it uses.
         */
        default void onAddressSelected(AreaItem province, AreaItem city, AreaItem county, AreaItem town) {
        }

        default void onSelected(AreaItem province, AreaItem city, AreaItem county, AreaItem town) {
        }
    }
}

/*
 * Checks the industry picker's data source against the local server replacement: a level-0 load
 * with no parent gives the top categories, and a level-1 load of one of them gives its children.
 * The second load uses the item found by the first, so the 零售 entry must be in the top list.
 */
package com.talnevel.dzgplus.libs;

import com.talnevel.dzgplus.data.api.MccDataSource;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.widget.multiPicker.model.PickerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.talnevel.dzgplus.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The industry picker's source (real-name form): a chosen category's sub-categories, by its id. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class MccPickerSourceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private List<PickerItem> load(int level, PickerItem parent) {
        List<PickerItem> out = new ArrayList<>();
        // A one-element array, because the lambda can only capture effectively final locals; await
        // polls it until the callback has run.
        boolean[] done = new boolean[1];
        new MccDataSource(null).loadMccs(level, parent, list -> {
            out.addAll(list);
            done[0] = true;
        });
        await(() -> done[0]);
        return out;
    }

    @Test
    public void subCategoriesOfAChosenCategory() {
        List<PickerItem> top = load(0, null);
        PickerItem retail = null;
        for (PickerItem item : top) {
            if ("零售".equals(item.getName())) retail = item;
        }
        assertTrue("top level lists 零售", retail != null);

        List<String> names = new ArrayList<>();
        // Each child is written as name/level, so the expected list also checks that children
        // loaded at level 1 report level 2.
        for (PickerItem item : load(1, retail)) names.add(item.getName() + "/" + item.getLvl());
        assertEquals("[百货商店/2, 超市便利店/2]", names.toString());
    }
}

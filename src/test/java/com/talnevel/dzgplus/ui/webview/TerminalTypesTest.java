/*
 * Opens TerminalTypesActivity and waits until its adapter lists as many models as the stub store
 * holds. It then clicks two models through the adapter's own listener. MP63 must start
 * ConnectTerminalActivity for a result, with the type and the bind operation as extras. ICSKTPOS
 * must show a dialog whose confirm starts BindTerminalActivity, sets RESULT_OK and finishes the
 * screen.
 */
package com.talnevel.dzgplus.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talnevel.dzgplus.adapter.TerminalTypesAdapter;
import com.talnevel.dzgplus.global.TerminalOperateType;
import com.talnevel.dzgplus.testing.StubServerRule;
import com.talnevel.dzgplus.ui.terminal.BindTerminalActivity;
import com.talnevel.dzgplus.ui.terminal.ConnectTerminalActivity;
import com.talnevel.dzgplus.ui.terminal.TerminalTypesActivity;
import com.talnevel.klehb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Binding a terminal by model (the "Bluetooth" choice of TerminalBindCheck's screen): the models
 * come from the server; a Bluetooth model goes to the connect screen, any other to manual entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TerminalTypesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * A linear scan that calls equals on the given type, so an item with a null type does not
     * throw; an absent type fails the test with "<type> not listed" rather than returning -1.
     */
    private static int position(TerminalTypesAdapter adapter, String type) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.equals(adapter.getItem(i).getType())) return i;
        }
        throw new AssertionError(type + " not listed");
    }

    @Test
    public void bluetoothModelConnectsAndOtherModelsGoToManualEntry() {
        TerminalTypesActivity activity = Robolectric.buildActivity(TerminalTypesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvTerminalTypes);
        TerminalTypesAdapter adapter = (TerminalTypesAdapter) list.getAdapter();
        // The models arrive from the server after setup, so the count is polled; matching the
        // store's size means the whole list has loaded.
        StubServerRule.await(() -> adapter.getItemCount() == server.store().terminalModels.size());

        // The listener is called directly with a null view, so the list never has to be laid out.
        adapter.getOnItemClickListener().onItemClick(adapter, null, position(adapter, "MP63"));
        // The connect screen is started for a result, so it is read with
        // getNextStartedActivityForResult, which also gives the request code to check.
        ShadowActivity.IntentForResult connect = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConnectTerminalActivity.class.getName(), connect.intent.getComponent().getClassName());
        assertEquals(101, connect.requestCode);
        assertEquals("MP63", connect.intent.getStringExtra("terminal_type"));
        assertEquals(TerminalOperateType.TYPE_BIND, connect.intent.getSerializableExtra("operate_type"));

        adapter.getOnItemClickListener().onItemClick(adapter, null, position(adapter, "ICSKTPOS"));
        // Idling commits the dialog fragment's transaction before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TerminalTypesActivity");
        assertEquals("该机具型号不支持蓝牙绑定，请录入机具号进行绑定",
                ((TextView) dialog.getView().findViewById(R.id.tvDialogContent)).getText().toString());
        dialog.getView().findViewById(R.id.tvDialogConfirm).performClick();
        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindTerminalActivity.class.getName(), manual.getComponent().getClassName());
        // The result code and finishing are checked after the intent, because the confirm click
        // sets both as well as starting manual entry.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

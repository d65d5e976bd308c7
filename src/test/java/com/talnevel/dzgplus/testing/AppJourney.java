package com.talnevel.dzgplus.testing;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talnevel.dzgplus.ui.launch.FlashActivity;
import com.talnevel.dzgplus.ui.launch.LaunchActivity;
import com.talnevel.dzgplus.ui.main.MainActivity;
import com.talnevel.klehb.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program as a person does: LaunchActivity as the launcher starts it, the agreement, the welcome
 * pages, a login typed into LoginKlhbActivity, then every screen that the app starts is launched in turn,
 * as Android would. Use as {@code @Rule public AppJourney app = new AppJourney();} beside StubServerRule;
 * it closes the screens it opened after the test.
 */
public class AppJourney extends org.junit.rules.ExternalResource {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the app and logs the account in by typing; returns the main screen that the login starts. */
    public MainActivity login(String phone, String password) {
        Activity launch = open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        DialogFragment[] agreement = new DialogFragment[1];
        StubServerRule.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            agreement[0] = (DialogFragment) ((FragmentActivity) launch).getSupportFragmentManager().findFragmentByTag("TAG");
            return agreement[0] != null;
        });
        agreement[0].getDialog().findViewById(R.id.tvPrivacyAgree).performClick();
        Activity next = follow();
        if (next instanceof FlashActivity) {
            click(next, R.id.tvNext);
            next = follow();
        }
        type(next, R.id.etPhone, phone);
        type(next, R.id.etPwd, password);
        click(next, R.id.tvSelect);
        click(next, R.id.btnLogin);
        return (MainActivity) follow();
    }

    /** Launches the screen that the app started last (waiting for it), as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow() {
        Intent[] next = new Intent[1];
        StubServerRule.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return (T) open(next[0]);
    }

    /** Launches the screen that the intent names. */
    public Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Taps the first entry of each level of the picker shown under tag until it closes. */
    public static void pickFirstUntilClosed(FragmentActivity screen, String tag) {
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        for (int level = 0; level < 4 && picker.isAdded(); level++) {
            ViewGroup root = (ViewGroup) picker.getView();
            ListView list = (ListView) root.getChildAt(root.getChildCount() - 1);
            StubServerRule.await(() -> !picker.isAdded() || list.getAdapter().getCount() > 0);
            if (!picker.isAdded()) break;
            list.performItemClick(null, 0, 0);
            screen.getSupportFragmentManager().executePendingTransactions();
        }
        assertFalse(tag + " still open", picker.isAdded());
    }

    /** Closes the screens, so that they leave the event bus and the reader. */
    @Override
    protected void after() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = opened.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // a screen that finished itself may be destroyed already
            }
        }
    }
}

// Stand-in for the Kotlin Android Extensions view cache lookup: findViewById returning a platform type, as the synthetic properties do.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.view.View;

public final class SyntheticViews {

    private SyntheticViews() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}

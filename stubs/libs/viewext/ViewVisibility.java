// Stand-in for the view helper viewext.ViewVisibility: shows or hides (GONE) a view.
package viewext;

import android.view.View;

public final class ViewVisibility {

    private ViewVisibility() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

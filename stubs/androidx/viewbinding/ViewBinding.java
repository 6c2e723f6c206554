package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding's ViewBinding (not served by any registry reachable here):
 * a generated binding hands out the root view of its layout.
 */
public interface ViewBinding {
    View getRoot();
}

/*
 * Holds a hidden flag and an integer offset for one view, lets callers read and set the offset,
 * and copies both values into and out of a Bundle whose two keys come from decrypt. Restoring a
 * hidden state also asks an enclosing CoordinatorLayout to re-run its dependent-view callbacks for
 * this view.
 */
package app.behavior;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ViewStateHelper {
    private final View view;
    private boolean hidden = false;
    private int offset = 0;

    /**
     * The target must itself be a View, or the cast throws ClassCastException.
     */
    public ViewStateHelper(ExpandableWidget target) {
        this.view = (View)target;
    }

    /**
     * Does nothing unless the direct parent is a CoordinatorLayout.
     */
    private void notifyParent() {
        ViewParent parent = view.getParent();
        if (parent instanceof CoordinatorLayout)
            ((CoordinatorLayout)parent).dispatchDependentViewsChanged(view);
    }

    public int getOffset() { return offset; }
    public boolean isHidden() { return hidden; }

    /**
     * Absent entries default to not hidden and offset 0; the bundle itself must not be null.
     */
    public void restoreState(Bundle bundle) {
        this.hidden = bundle.getBoolean(decrypt(0, 8, 2449), false);
        this.offset = bundle.getInt(decrypt(8, 31, 5210), 0);

        // Only a restored hidden state notifies the parent; a visible one leaves dependents
        // untouched.
        if (hidden)
            notifyParent();
    }

    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(decrypt(31, 39, 8162), hidden);
        bundle.putInt(decrypt(39, 62, 163), offset);
        return bundle;
    }

    public void setOffset(int offset) { this.offset = offset; }

    private static short[] encoded = {2548, 2537, 2529, 2544, 2559, 2549, 2548, 2549, 5183, 5154, 5162, 5179, 5172, 5182, 5183, 5182, 5145, 5173, 5175, 5162, 5173, 5172, 5183, 5172, 5166, 5139, 5182, 5138, 5171, 5172, 5166, 8071, 8090, 8082, 8067, 8076, 8070, 8071, 8070, 198, 219, 211, 194, 205, 199, 198, 199, 224, 204, 206, 211, 204, 205, 198, 205, 215, 234, 199, 235, 202, 205, 215};
    /**
     * XORs each entry of encoded from start up to, but not including, end with key, so start 0 and
     * end 8 yield an eight-character string.
     */
    private static String decrypt(int start, int end, int key) {
        char[] result = new char[end-start];
        for (int i = 0; i < end-start; i++)
            result[i] = (char)(encoded[start+i] ^ key);
        return new String(result);
    }
}

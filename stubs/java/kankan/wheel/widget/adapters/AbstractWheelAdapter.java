// Stand-in for the kankan Android wheel widget (library, not served): only the members this project calls.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Supplies a wheel's items; getItem may reuse cachedView, a view it returned before. */
public abstract class AbstractWheelAdapter {
    public abstract int getItemsCount();

    public abstract View getItem(int index, View cachedView, ViewGroup parent);
}

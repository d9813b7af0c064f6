// Stand-in for the kankan Android wheel widget (library, not served): only the members this project calls.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

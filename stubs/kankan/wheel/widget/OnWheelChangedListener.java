package kankan.wheel.widget;

/**
 * Stand-in for android-wheel's change listener (not served by any registry): told the wheel, the
 * item it left and the item it now shows.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

package com.talrorel.teacher.vender.widget;

/**
 * Receives the wheel with the item it left and the item it now shows.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 * @param oldValue
	 *            the old current item
	 * @param newValue
	 *            the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

package com.talrorel.teacher.vender.widget;

/**
 * Receives only the wheel, with no old or new item values.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onChanged(WheelView wheel);
}

package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for android-wheel's ArrayWheelAdapter (not served by any registry): the project's own
 * array adapter for the wheel, one line of text per element.
 */
public class ArrayWheelAdapter<T> extends com.talrorel.teacher.vender.widget.adapters.ArrayWheelAdapter<T> {
	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, items);
	}
}

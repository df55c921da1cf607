/*
 * Subclasses must handle the chosen Date; cancelling does nothing unless overridden.
 */
package com.talrorel.teacher.common.basewidget.SlideDatePicker;

import java.util.Date;

public abstract class DateTimeListener
{
	public abstract void onDateTimeSet(Date date);

	public void onDateTimeCancel()
	{
		
	}
}

package com.talrorel.teacher.talrorel.common.basewidget.SlideDatePicker;

import java.util.Date;

public abstract class SlideDateTimeListener
{
	public abstract void onDateTimeSet(Date date);

	/**
	 * Left empty so subclasses override it only when a cancel needs handling.
	 */
	public void onDateTimeCancel()
	{
		
	}
}

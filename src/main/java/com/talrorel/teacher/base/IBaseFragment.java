package com.talrorel.teacher.base;

import android.os.Bundle;
import android.view.View;

/**
 * the base Fragment interface
 */
public interface IBaseFragment {
	/** get the layout id for the Fragment */
	public int getFragmentLayoutId();

	/** Initialize the view for the Fragment */
	public void initializeView(View v);

	/** Initialize the data in or out the Fragment */
	public void initializeData(Bundle savedInstanceState);
}

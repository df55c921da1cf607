/*
 * Contract for fragments: a layout id, view setup, and data setup from saved state.
 */
package com.talrorel.teacher.vender.base;

import android.os.Bundle;
import android.view.View;

public interface IBaseFragment {
	public int getFragmentLayoutId();

	void initializeView(View view);

	void initializeData(Bundle savedInstanceState);

}

/*
 * Base for older fragments that inflates a layout and then passes the view and the saved state to
 * two hooks, in that order, all inside onCreateView. Subclasses override getFragmentLayoutId and
 * the hooks, whose defaults do nothing.
 */
package com.talrorel.teacher.vender.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talrorel.teacher.vender.customview.MyProgressDialog;

/**
 * 旧版 Fragment 的基类：onCreateView 加载 getFragmentLayoutId() 的布局，再依次调
 * initializeView(View) 和 initializeData(Bundle)。
 */
public class BaseFragment extends Fragment implements IBaseFragment {
	/**
	 * 请求时显示的进度框，在 initializeView 之前创建
	 */
	public MyProgressDialog dg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false means the view is not attached here. The fragment manager adds the
		// returned view to container.
		View view = inflater.inflate(getFragmentLayoutId(), container, false);
		dg = new MyProgressDialog(getActivity());
		initializeView(view);
		// Runs after initializeView, so data loading can fill views that are already bound.
		initializeData(savedInstanceState);
		return view;
	}

	/**
	 * 子类返回自己的布局
	 */
	@Override
	public int getFragmentLayoutId() {
		// Subclasses must override this, since 0 is not a layout resource that inflate can use.
		return 0;
	}

	@Override
	public void initializeView(View view) {
	}

	@Override
	public void initializeData(Bundle savedInstanceState) {
	}

	/**
	 * 显示长Toast
	 */
	public void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}
}

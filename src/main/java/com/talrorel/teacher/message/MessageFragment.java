/*
 * Defines the fragment shown with the fragment_message layout, handed out as one lazily created
 * shared instance. It adds nothing to the base fragment beyond supplying that layout.
 */
package com.talrorel.teacher.message;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseFragment;

public class MessageFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Static, so getInstance gives every caller the same fragment object once the first call has
	 * created it.
	 */
	private static MessageFragment fragment = null;
	public static MessageFragment getInstance(){
		if(fragment == null){
			fragment = new MessageFragment();
		}
		return fragment;
	}
	
	public FragmentManager fm;

	@Override
	public void initializeView(View view){
		super.initializeView(view);
	}

	

	@Override
	public void onResume(){
		super.onResume();
	}

	

	@Override
	public void onClick(View v){
		switch(v.getId()){
			
		}
	}

	@Override
	public int getFragmentLayoutId(){
		return R.layout.fragment_message;
	}
	
}

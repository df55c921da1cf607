/*
 * Teaching-aids tab that shows five entries: FAQ, materials, study methods, favorites and
 * lectures. onCreateView inflates the layout and registers the fragment itself as the click
 * listener on every entry. onClick then maps the tapped view id to an activity class and starts
 * it.
 */
package com.talrorel.teacher.home.aids;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrorel.teacher.R;
import com.talrorel.teacher.home.aids.faq.FAQActivity;
import com.talrorel.teacher.home.aids.favor.FavoriteActivity;
import com.talrorel.teacher.home.aids.material.AidMaterialActivity;
import com.talrorel.teacher.home.aids.studymtd.StudyMethodActivity;

/**
 * 教辅页：典型问答、资料、学习方法、我的收藏、讲座的入口
 */
public class AidsFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "AidsFragment";

	public AidsFragment() {
	}

	/**
	 * Factory that stores param1 and param2 in the arguments Bundle, so the values survive when
	 * the system re-creates the fragment.
	 */
	public static AidsFragment newInstance(String param1, String param2) {
		AidsFragment fragment = new AidsFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_aids, container, false);
		view.findViewById(R.id.tv_faq).setOnClickListener(this);
		view.findViewById(R.id.tv_material).setOnClickListener(this);
		view.findViewById(R.id.tv_study_method).setOnClickListener(this);
		view.findViewById(R.id.tv_favor).setOnClickListener(this);
		view.findViewById(R.id.tv_lecture).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// One Intent is built across the switch and started once at the end; any view id not
		// listed returns early, so no activity is launched.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.tv_faq:
				// 我的典型问答
				intent.setClass(getActivity(), FAQActivity.class);
				// Only the FAQ entry passes an extra, type 0; the other screens start with no
				// extras.
				intent.putExtra("type", 0);
				break;
			case R.id.tv_material:
				intent.setClass(getActivity(), AidMaterialActivity.class);
				break;
			case R.id.tv_study_method:
				intent.setClass(getActivity(), StudyMethodActivity.class);
				break;
			case R.id.tv_favor:
				intent.setClass(getActivity(), FavoriteActivity.class);
				break;
			case R.id.tv_lecture:
				intent.setClass(getActivity(), LectureActivity.class);
				break;
			default:
				return;
		}
		// getActivity() is used as the Intent context, so this runs only while the fragment is
		// attached.
		startActivity(intent);
	}
}

/*
 * Offers two rows, following and fans, each of which opens AttentionActivity with the "type" extra
 * that activity reads: 0 to list whom the user follows, 1 to list the user's followers.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Intent;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseFragment;

public class AttentionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both parameters are ignored; every call returns a new fragment with no arguments.
     */
    public static AttentionFragment newInstance(String param1, String param2) {
        return new AttentionFragment();
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_attention;
    }

    @Override
    public void initializeView(View contentView) {
    	contentView.findViewById(R.id.attention_layout).setOnClickListener(this);
    	contentView.findViewById(R.id.fans_layout).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.attention_layout:
				Intent intent = new Intent(getActivity(), AttentionActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			case R.id.fans_layout:
				Intent intent1 = new Intent(getActivity(), AttentionActivity.class);
				intent1.putExtra("type", 1);
				startActivity(intent1);
				break;
		}
	}
}

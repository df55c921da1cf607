/*
 * Shows the teacher tools screen as one shared fragment that inflates fragment_tools and sets
 * itself as the click listener on five tool rows. Taps go to onClick, which picks the action by
 * view id. Tapping the materials row opens ToolsListActivity.
 */
package com.talrorel.teacher.vender.teachertools;

import android.content.Intent;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleFragment;

public class ToolsFragment extends BaseTitleFragment implements View.OnClickListener{

    private static ToolsFragment fragment;

    /**
     * Returns the cached instance, creating it on the first call; every later call returns that
     * same object.
     */
    public static ToolsFragment getInstance() {
        if (fragment == null) {
            fragment = new ToolsFragment();
        }
        return fragment;
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_tools;
    }

    @Override
    public void initializeView(View view) {
        super.initializeView(view);
        view.findViewById(R.id.tools_materials_layout).setOnClickListener(this);
        view.findViewById(R.id.tools_measure_layout).setOnClickListener(this);
        view.findViewById(R.id.tools_study_method_layout).setOnClickListener(this);
        view.findViewById(R.id.tools_question_layout).setOnClickListener(this);
        view.findViewById(R.id.tools_collection_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the materials row has a case here.
        switch (v.getId()) {
            case R.id.tools_materials_layout:{
                Intent intent = new Intent(getActivity(), ToolsListActivity.class);
                startActivity(intent);
            }
            break;
        }
    }
}

/*
 * First-page class tab with two child pages, network classes and institution classes, switched by
 * two tab labels. It also has title buttons that open the schedule or create a pocket class.
 * onCreateView fills tabs and fragments in the same order and shows currentIndex. showTab marks
 * the selected label and swaps the child fragment into fl_class_content. onDestroyView empties
 * both lists so that the next onCreateView can add them again without duplicates.
 */
package com.talrorel.teacher.home.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.home.InstClass.InstClassesFragment;
import com.talrorel.teacher.home.NetworkClass.NetworkClassesFragment;
import com.talrorel.teacher.home.course.courseMap.ScheduleActivity;

import java.util.ArrayList;

/**
 * 首页“班级”标签：网络班级、机构班级两个子页；标题栏左侧进入课表，右侧创建口袋班级。
 */
public class ClassFragment extends Fragment implements View.OnClickListener {
    private String param1;
    private String param2;

    /**
     * 下标即子页：0 网络班级，1 机构班级，与 tabs 顺序一致
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>(2);
    /**
     * Same index order as fragments; showTab walks it to set exactly one label selected.
     */
    private ArrayList<TextView> tabs = new ArrayList<TextView>(2);
    /**
     * A field of the fragment, not of the view, so it survives onDestroyView and the last shown
     * page comes back when the view is rebuilt.
     */
    private int currentIndex = 0;

    public ClassFragment() {
    }

    public static ClassFragment newInstance(String param1, String param2) {
        ClassFragment fragment = new ClassFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class, container, false);
        view.findViewById(R.id.tv_schedule).setOnClickListener(this);
        view.findViewById(R.id.tv_create_class).setOnClickListener(this);

        TextView networkTab = (TextView) view.findViewById(R.id.tv_network_class);
        networkTab.setOnClickListener(this);
        // Added first, so it becomes index 0, matching fragments.get(0) and the case 0 in onClick.
        tabs.add(networkTab);
        TextView instTab = (TextView) view.findViewById(R.id.tv_inst_class);
        instTab.setOnClickListener(this);
        tabs.add(instTab);

        // Fresh child fragments are created each time the view is built; the replace in showTab
        // drops whatever was shown before.
        fragments.add(new NetworkClassesFragment());
        fragments.add(new InstClassesFragment());
        // Needed on every view creation, because a new layout starts with an empty content
        // container and no selected tab.
        showTab(currentIndex);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView 重新添加
        tabs.clear();
        fragments.clear();
    }

    /**
     * Example: showTab(1) selects the institution label, deselects the network label and puts
     * InstClassesFragment into fl_class_content; an index of 2 or more would throw, because both
     * lists hold two entries.
     */
    private void showTab(int index) {
        currentIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
        // commit schedules the swap for a later pass on the main thread rather than applying it at
        // once.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_class_content, fragments.get(index))
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_schedule:
                startActivity(new Intent(getActivity(), ScheduleActivity.class));
                break;
            case R.id.tv_create_class:
                startActivity(new Intent(getActivity(), CreatePocketClassActivity.class));
                break;
            case R.id.tv_network_class:
                // Tapping the tab that is already shown does nothing, so no replace transaction
                // rebuilds the same page.
                if (currentIndex != 0) {
                    showTab(0);
                }
                break;
            case R.id.tv_inst_class:
                if (currentIndex != 1) {
                    showTab(1);
                }
                break;
        }
    }
}

/*
 * Hosts three child fragments in one content panel and shows one at a time under a row of three
 * tab labels: a conversation list and the children built by ContactsFragment and
 * AttentionFragment. The fragments and tabs lists line up by index (0 messages, 1 contacts, 2
 * attention), and currentIndex picks the visible pair. onCreateView builds the tabs, and then
 * initFragments adds or reuses the children. A tab click sets previousIndex and currentIndex
 * before switchTab updates the highlights and visibility. Children are saved and restored under
 * fixed keys, and activity results go to the visible child.
 */
package com.talrorel.teacher.home.circle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.vender.contact.AttentionFragment;
import com.talrorel.teacher.vender.contact.ContactAddActivity;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CircleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CircleFragment extends Fragment implements View.OnClickListener {
	private String firstParam;
	private String secondParam;

	/**
	 * After initFragments it holds three children in tab order. The list outlives the view, so a
	 * later onCreateView without saved state reuses these children.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>(3);
	private ArrayList<TabHolder> tabs = new ArrayList<TabHolder>();
	/**
	 * previousIndex stays -1 until the first tab switch. switchTab reads it only after onClick has
	 * set it to the old tab, so it is never -1 there. currentIndex is kept across view recreation,
	 * so initView and initFragments bring back the last visible tab.
	 */
	private int currentIndex = 0, previousIndex = -1;

	public CircleFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment CircleFragment.
	 */
	public static CircleFragment newInstance(String param1, String param2) {
		CircleFragment fragment = new CircleFragment();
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
			firstParam = getArguments().getString("param1");
			secondParam = getArguments().getString("param2");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle, container, false);
		// title
		((TextView) view.findViewById(R.id.tv_title)).setText(R.string.circle);
		View rightView = view.findViewById(R.id.rl_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);
		((TextView) view.findViewById(R.id.tv_right)).setText(R.string.add);

		initView(view);
		initFragments(savedInstanceState);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tabs are rebuilt in onCreateView. Without clearing them, tabs would gain three
		// more entries each time the view is recreated. The child fragments are kept, since the
		// child manager still holds them.
		tabs.clear();
	}

	public void initView(View view) {
		TextView messages = (TextView) view.findViewById(R.id.tv_messages);
		messages.setOnClickListener(this);
		tabs.add(new TabHolder(messages));

		TextView contacts = (TextView) view.findViewById(R.id.tv_contacts);
		contacts.setOnClickListener(this);
		tabs.add(new TabHolder(contacts));

		TextView attention = (TextView) view.findViewById(R.id.tv_attention);
		attention.setOnClickListener(this);
		tabs.add(new TabHolder(attention));

		// Only the current tab is marked. The other two keep their layout look until switchTab
		// sets them.
		tabs.get(currentIndex).setSelected(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only children already added to the child manager can be saved. The keys must match those
		// read in initFragments, or the restored child is replaced by a new instance.
		if (fragments.get(0).isAdded()) {
			getChildFragmentManager().putFragment(outState, ConversationListFragment.class.getName(), fragments.get(0));
		}
		if (fragments.get(1).isAdded()) {
			getChildFragmentManager().putFragment(outState, "ContactsFragment", fragments.get(1));
		}
		if (fragments.get(2).isAdded()) {
			getChildFragmentManager().putFragment(outState, "AttentionFragment", fragments.get(2));
		}
		super.onSaveInstanceState(outState);
	}

	public void initFragments(Bundle savedInstanceState) {
		// Restored fragments are reused, so the child manager does not get a second copy in
		// contentPanel. Any that are missing are created fresh.
		// add fragments
		if (savedInstanceState != null) {
			// Cleared first so the restored or new children land at indexes 0, 1 and 2 in tab
			// order. Each indexed add below runs once the earlier entries are in place, so its
			// index is valid.
			fragments.clear();
			if (getChildFragmentManager().getFragment(savedInstanceState, ConversationListFragment.class.getName()) != null) {
				fragments.add(0, getChildFragmentManager().getFragment(savedInstanceState, ConversationListFragment.class.getName()));
			} else {
				fragments.add(createConversationListFragment());
			}

			if (getChildFragmentManager().getFragment(savedInstanceState, "ContactsFragment") != null) {
				fragments.add(1, getChildFragmentManager().getFragment(savedInstanceState, "ContactsFragment"));
			} else {
				fragments.add(ContactsFragment.newInstance("", ""));
			}

			if (getChildFragmentManager().getFragment(savedInstanceState, "AttentionFragment") != null) {
				fragments.add(2, getChildFragmentManager().getFragment(savedInstanceState, "AttentionFragment"));
			} else {
				fragments.add(AttentionFragment.newInstance("", ""));
			}
		} else if (fragments.isEmpty()) {
			fragments.add(0, createConversationListFragment());
			fragments.add(1, ContactsFragment.newInstance("", ""));
			fragments.add(2, AttentionFragment.newInstance("", ""));
		}

		// Every child is hidden and then the current one is shown, and the later show wins for
		// that child. For example, with currentIndex 1, children 0 and 2 stay hidden and child 1
		// is shown.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			if (!fragments.get(i).isAdded()) {
				ft.add(R.id.contentPanel, fragments.get(i)).hide(fragments.get(i));
			} else {
				ft.hide(fragments.get(i));
			}
		}
		ft.show(fragments.get(currentIndex));
		ft.commitAllowingStateLoss();
		// Runs the transaction now, so isAdded is already true for every child when a tab click or
		// onSaveInstanceState checks it.
		getChildFragmentManager().executePendingTransactions();
	}

	private static ConversationListFragment createConversationListFragment() {
		ConversationListFragment fragment = ConversationListFragment.getInstance();

		// Builds a conversationlist URI under the rong scheme with the app's package name as host.
		// It carries one query parameter for each listed conversation type, keyed by the type's
		// name and set to false.
		Uri uri = Uri.parse("rong://" + TeacherApplication
				.getInstance().getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话是否聚合显示
				.appendQueryParameter(Conversation.ConversationType.CUSTOMER_SERVICE.getName(), "false")
				.build();

		fragment.setUri(uri);

		return fragment;
	}

	private void switchTab() {
		tabs.get(previousIndex).setSelected(false);
		tabs.get(currentIndex).setSelected(true);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Entering the messages tab always drops the old conversation list and builds a new one.
		// The new instance is not added yet, so the loop below adds it without hiding it.
		if (currentIndex == 0) {
			ft.remove(fragments.get(0));
			fragments.remove(0);
			fragments.add(0, createConversationListFragment());
		}
		for (int i = 0; i < fragments.size(); i++) {
			// The current child is added visible if it is new, or shown if it was already added.
			// Every other child ends hidden.
			if (i == currentIndex) {
				if (!fragments.get(i).isAdded())
					ft.add(R.id.contentPanel, fragments.get(i));
				else
					ft.show(fragments.get(i));
			} else {
				if (!fragments.get(i).isAdded()) {
					ft.add(R.id.contentPanel, fragments.get(i)).hide(fragments.get(i));
				} else {
					ft.hide(fragments.get(i));
				}
			}
		}
		ft.commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts a page event named by circle_page, and onPause ends it under the same name.
		TCAgent.onPageStart(getActivity(), getString(R.string.circle_page));
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), getString(R.string.circle_page));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_messages:
				// The click guard is checked first, even when the tapped tab is already current. A
				// switch happens only when the guard reports no rapid click and the tab differs.
				// previousIndex must be set before currentIndex changes, because switchTab clears
				// the old highlight through it.
				if (!RapidClickGuard.isRapidClick() && currentIndex != 0) {
					previousIndex = currentIndex;
					currentIndex = 0;
					switchTab();
				}
				break;
			case R.id.tv_contacts:
				if (!RapidClickGuard.isRapidClick() && currentIndex != 1) {
					previousIndex = currentIndex;
					currentIndex = 1;
					switchTab();
				}
				break;
			case R.id.tv_attention:
				if (!RapidClickGuard.isRapidClick() && currentIndex != 2) {
					previousIndex = currentIndex;
					currentIndex = 2;
					switchTab();
				}
				break;
			// The add button in the title bar opens ContactAddActivity and leaves the current tab
			// as it is.
			case R.id.rl_right:
				Intent intent = new Intent();
				intent.setClass(getActivity(), ContactAddActivity.class);
				startActivity(intent);
				break;
		}
	}

	final class TabHolder {
		TextView textView;

		public TabHolder(TextView textView) {
			this.textView = textView;
		}

		/**
		 * Changes both the selected state and the text color. getResources needs this fragment to
		 * be attached to an activity.
		 */
		public final void setSelected(boolean selected) {
			textView.setSelected(selected);
			if (selected) {
				textView.setTextColor(getResources().getColor(R.color.white));
			} else {
				textView.setTextColor(getResources().getColor(R.color.white_tran));
			}
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private child manager field by reflection after
			// detach. If the field is missing or cannot be accessed, detach fails with a
			// RuntimeException that wraps the cause.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the visible child receives the result. A result that arrives after a tab switch
		// goes to the new current child.
		fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
	}
}

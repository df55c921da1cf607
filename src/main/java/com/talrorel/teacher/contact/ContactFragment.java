/*
 * Contact tab fragment, kept as one static instance, with two panes switched by a radio group. One
 * pane is a letter-indexed list of the current user's contacts; the other holds entries that open
 * the follow and follower lists. initializeView turns the hosting HomeActivity's right text view
 * into an R.string.add button and sets up the list, the SideBar and the radio group. onResume
 * reloads the contacts every time. loadData fetches up to 999 entries from userfollow/list with
 * followtype "2", builds sorted ContactModels and passes them to the adapter. Row taps open
 * student or teacher profiles, and onClick routes to AttentionActivity with type 0 or 1, or to
 * ContactAddActivity.
 */
package com.talrorel.teacher.contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.base.BaseTitleFragment;
import com.talrorel.teacher.vender.common.CharacterParser;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.ContactComparator;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.home.HomeActivity;
import com.talrorel.teacher.vender.model.ContactModel;
import com.talrorel.teacher.vender.user.StudentInfoActivity;
import com.talrorel.teacher.user.TeacherInfoActivity;
import com.talrorel.teacher.vender.contact.AttentionActivity;
import com.talrorel.teacher.vender.contact.ContactAdapter;
import com.talrorel.teacher.vender.contact.ContactAddActivity;
import com.talrorel.teacher.vender.contact.SideBar;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends BaseTitleFragment implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Static field behind getInstance; once created, the same fragment object is returned on every
	 * call.
	 */
	private static ContactFragment fragment;
	private RadioGroup group;
	private FrameLayout contactFrameLayout;
	private RadioButton contactRadioButton, attentionRadioButton;
	private LinearLayout contactLayout;
	private String userId="";
	public LinearLayout listViewStatus;
	public TextView listViewStatusText;
	private CharacterParser characterParser;
	private ContactComparator pinyinComparator;
	private TextView dialog;
	private SideBar sideBar;
	private ListView contactListView;
	private ContactAdapter adapter;
	private List<ContactModel> sourceDateList;
	private AsyncTask<String, String, Map<String, Object>> task;

	public static ContactFragment getInstance() {
		if (fragment == null) {
			fragment = new ContactFragment();
		}
		return fragment;
	}

	@Override
	public void initializeView(View view) {		
		super.initializeView(view);
		// HomeActivity.getInstance() must already return the hosting activity when this view is
		// built. Its rightTextView is relabelled here, and its clicks go to this fragment's
		// onClick, where the activity_right_text case opens ContactAddActivity.
		HomeActivity.getInstance().rightTextView.setVisibility(View.VISIBLE);
		HomeActivity.getInstance().rightTextView.setText(getResources().getString(R.string.add));
		HomeActivity.getInstance().rightTextView.setOnClickListener(this);
		characterParser = CharacterParser.getInstance();
		contactFrameLayout=(FrameLayout)view.findViewById(R.id.contact_framelayout);
		contactLayout=(LinearLayout)view.findViewById(R.id.contact_attention_layout);
		listViewStatus=(LinearLayout)view.findViewById(R.id.listview_status);
		listViewStatusText=(TextView)view.findViewById(R.id.listview_status_text);
		pinyinComparator=new ContactComparator();
		sourceDateList = new ArrayList<ContactModel>();
		contactListView=(ListView)view.findViewById(R.id.contact_listview);
		adapter=new ContactAdapter(getActivity());
		contactListView.setAdapter(adapter);
		contactListView.setOnItemClickListener(this);

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first char of the touched letter is looked up. -1 means no row has that
				// section, so the list does not scroll.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contactListView.setSelection(position);
				}

			}
		});
		group = (RadioGroup) view.findViewById(R.id.activity_group);
		// The listener is registered before check, so that checking the left button (when this
		// changes the selection) runs onCheckedChanged. That method needs contactFrameLayout and
		// contactLayout, which are assigned above. As a result the contact list pane starts out
		// visible.
		group.setOnCheckedChangeListener(this);
		group.check(R.id.activity_left_radio);
		contactRadioButton = (RadioButton) view.findViewById(R.id.activity_left_radio);
		contactRadioButton.setText(getResources().getString(R.string.contactname));
		attentionRadioButton = (RadioButton) view.findViewById(R.id.activity_right_radio);
		attentionRadioButton.setText(getResources().getString(R.string.attention));

		view.findViewById(R.id.attention_layout).setOnClickListener(this);
		view.findViewById(R.id.fans_layout).setOnClickListener(this);

	}

	@Override
	public int getFragmentLayoutId() {
		return R.layout.fragment_contact;
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onResume(getActivity());
			// Reloads on every resume, including after returning from any activity this fragment
			// starts.
			loadData();


	}


	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(getActivity());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only one pane is visible at a time: the left radio shows the contact list frame, and the
		// right radio shows the layout with the follow and follower entries.
		switch (checkedId) {
			case R.id.activity_left_radio:
				contactFrameLayout.setVisibility(View.VISIBLE);
				contactLayout.setVisibility(View.GONE);
				break;
			case R.id.activity_right_radio:
				contactFrameLayout.setVisibility(View.GONE);
				contactLayout.setVisibility(View.VISIBLE);
				break;
				
		default:
			break;
		}
	}
	/**
	 * Maps plain names to models with a sort letter. A getSelling result of "chen" gives "C"; one
	 * whose first char falls outside A–Z gives "#".
	 */
	private List<ContactModel> filledData(String [] date){
		List<ContactModel>mSortList=new ArrayList<ContactModel>();
		
		for(int i=0;i<date.length;i++){
			ContactModel sortModel=new ContactModel();
			sortModel.setName(date[i]);
			String pinyin=characterParser.getSelling(date[i]);
			String sortString=pinyin.substring(0,1).toUpperCase();
			
			if(sortString.matches("[A-Z]"))
				sortModel.setSortLetters(sortString.toUpperCase());
			else sortModel.setSortLetters("#");
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}

	private void loadData() {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// dg is shown here and dismissed at the start of onPostExecute, whatever the
				// result.
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Unlike AttentionActivity, the user id comes from TeacherApplication, not
				// UserInfoUtils, and followtype is fixed at "2". All entries come in one request
				// of up to 999.
				map.put("page", "1");
				map.put("size", "999");
				map.put("followtype", "2");
				map.put("userid", TeacherApplication.getInstance().getCurrentUserId());
				Map<String, Object> result;
				try {
					// Same endpoint as AttentionActivity. A JsonTransformException becomes a
					// result map through errorString2map, so the UI thread handles it the same way
					// as a server error.
					result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "userfollow/list",
							1, map, null);
				} catch (JsonTransformException e) {
					result=ErrorToastUtils.errorString2map(e.getMessage());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();

				// errorCode is compared as text, so 0 and "0" both count as success; a missing
				// code becomes "null" and shows errorStr instead.
				if ("0".equals("" + result.get("errorCode"))) {
					List<Map<String,Object>>list=(List<Map<String,Object>>) result.get("results");
					sourceDateList.clear();
					for (int i = 0; i <list.size(); i++) {
						ContactModel model = new ContactModel();
						// Each entry's user data sits under targetIDLocal. A missing nickname or
						// avatar becomes the text "null", and genre must be numeric for
						// Integer.parseInt.
						Map<String,Object>userIDLocal= (Map<String, Object>) list.get(i).get("targetIDLocal");
						model.setName(""+userIDLocal.get("nicknameLocal"));
						model.setAvatar(""+userIDLocal.get("avatarLocal"));
						model.setGennre(Integer.parseInt(""+userIDLocal.get("genre")));
						model.setId(""+userIDLocal.get("id"));

						String pinyin = characterParser.getSelling("" + userIDLocal.get("nicknameLocal"));
						// An empty pinyin goes straight to "#". For example, getSelling returning
						// "wu" gives "W", and a result starting with a digit fails [A-Z] and also
						// becomes "#".
						String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
						if (sortString.matches("[A-Z]"))
							model.setSortLetters(sortString.toUpperCase());
						else
							model.setSortLetters("#");
						sourceDateList.add(model);

					}
					// Any exception while updating the status views is ignored, so the sort and
					// setData below still run.
					try {
						if (list.size() == 0) {
							listViewStatus.setVisibility(View.VISIBLE);
							listViewStatusText.setText("还没有联系人哦，赶紧去添加吧！");
						} else {
							listViewStatus.setVisibility(View.GONE);

						}
					}catch (Exception e)
					{

					}

					// Sorted after filling and before setData, so the adapter only ever receives
					// the list in ContactComparator order.
					Collections.sort(sourceDateList, pinyinComparator);
					adapter.setData(sourceDateList);

				} else {
					// On failure the list and the status panel are left unchanged; only errorStr
					// is shown.
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent ;
		ContactModel model=(ContactModel) parent.getAdapter().getItem(position);
		// genre 11 opens StudentInfoActivity and any other genre opens TeacherInfoActivity, each
		// given the model's id as "id".
		if (model.getGennre() == 11) {
			intent = new Intent(getActivity(), StudentInfoActivity.class);
		} else {
			intent = new Intent(getActivity(), TeacherInfoActivity.class);
		}
		intent.putExtra("id", model.getId());
		startActivity(intent);

		
	}

	@Override
	public void onClick(View v) {
		// attention_layout opens AttentionActivity with type 0 and fans_layout with type 1;
		// activity_right_text opens the search screen. Each case body sits in its own block so
		// that both can declare a local named intent. Any other id does nothing.
		switch (v.getId())
		{

			case R.id.attention_layout:
			{
				Intent intent = new Intent(getActivity(), AttentionActivity.class);
				intent.putExtra("type",0);
				startActivity(intent);
			}

				break;
			case R.id.fans_layout:
			{
				Intent intent = new Intent(getActivity(), AttentionActivity.class);
				intent.putExtra("type",1);
				startActivity(intent);
			}
				break;
			case R.id.activity_right_text:
				startActivity(new Intent(getActivity(), ContactAddActivity.class));
				break;
		}
	}


}

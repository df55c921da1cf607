/*
 * Lets the user pick a school from a server list filtered by keyword and by a region code from the
 * launching intent, or type a new school name, and returns the choice to the caller as the
 * activity result. loadSchools builds an asynchronous ISchool service per call and requests 15
 * schools from a start id. Its callback either replaces or extends the adapter's rows and
 * remembers the last id. Text edits, the search key, onResume and pull-down all reload from id 0,
 * while pull-up continues from lastSchoolId.
 */
package com.talrorel.teacher.home.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.api.common.interfaces.ISchool;
import com.talrorel.api.common.request.SimpleSchoolListRequest;
import com.talrorel.api.common.response.TalrorelResponse;
import com.talrorel.api.common.response.SimpleSchoolListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.serializer.GenericType;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.map.type.SimpleType;
import org.codehaus.jackson.type.JavaType;

public class ChooseSchoolActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	EditText keywordInput;
	Button addButton;
	SchoolListAdapter schoolAdapter;
	private PullToRefreshListView listView;

	/**
	 * This holds the current search text, which the text watcher keeps in sync with the input. The
	 * search key, pull-down and pull-up reuse it, so paging keeps the same filter.
	 */
	String keyword = "";
	/**
	 * This is the id of the last school in the most recent non-empty page, and it is the start id
	 * for pull-up. It stays 0 until a page arrives, so an early pull-up reloads from the start and
	 * replaces the list.
	 */
	int lastSchoolId;
	/**
	 * The region code sent as ggrphyCd. It is set from the "aroundid" extra at the end of onCreate
	 * and is null if the extra is absent.
	 */
	String aroundId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_school);

		initTitleBar();

		setTitle(R.string.add_school);

		keywordInput = (EditText) findViewById(R.id.et_school);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);

		keywordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every non-empty edit reloads from start id 0 with the new keyword; clearing the
				// field disables the add button, resets the keyword and reloads the full list.
				if (keywordInput.getText().length() != 0) {
					keyword = keywordInput.getText() + "";
					addButton.setEnabled(true);
					loadSchools(0, aroundId, keyword);
				} else {
					addButton.setEnabled(false);
					keyword = "";
					loadSchools(0, aroundId, keyword);
				}
			}
		});

		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (keywordInput.getText().length() > 0) {
						// This reuses the keyword the text watcher already stored, so the search
						// key only repeats the load and then hides the keyboard. Returning false
						// lets the editor run its default handling as well.
						loadSchools(0, aroundId, keyword);
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		schoolAdapter = new SchoolListAdapter(this);
		listView = (PullToRefreshListView) findViewById(R.id.ptrlv_school);
		listView.setAdapter(schoolAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);

		aroundId = getIntent().getStringExtra("aroundid");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground, including the first start, reloads from id 0 with the
		// current keyword, replacing whatever page was shown.
		loadSchools(0, aroundId, keyword);
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	public void loadSchools(final int startId, String aroundId, String keyword) {
		final int ACTION_FIRST_PAGE = 0;
		final int ACTION_REFRESH = 1;
		final int ACTION_LOAD_MORE = 2;
		// A load from start id 0 replaces the adapter data and a later page appends to it; both
		// record the last id of each non-empty response.
		final int mode = startId == 0 ? ACTION_REFRESH : ACTION_LOAD_MORE;

		// response type: TalrorelResponse<List<SimpleSchoolListResponse>>
		GenericType listContent = new GenericType(TalrorelResponse.class, new String[] { "T" },
				new JavaType[] { CollectionType.construct(List.class,
						SimpleType.construct(SimpleSchoolListResponse.class)) });

		// A new service and callback are built on each call. The callback captures this call's
		// mode, so each response applies its own replace-or-append rule.
		ISchool fService = new TalrorelServiceBuilder<ISchool>(
				ISchool.class)
				.handler(OkHttpHandler.getInstance()).responseType(listContent)
				.baseUrl("https://api2.school-platform.example/api_common")
				.async(true)
				.registerCallback(new ResponseCallback("list", this) {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(Object response, int requestId) {
						// The refresh indicator is stopped first, even for an empty page. An empty
						// page leaves both the adapter and lastSchoolId unchanged.
						listView.onRefreshComplete();
						List<SimpleSchoolListResponse> list = (List<SimpleSchoolListResponse>) response;
						if (list.size() > 0) {

							switch (mode) {

							case ACTION_FIRST_PAGE:
								schoolAdapter.setData(list);
								break;

							case ACTION_REFRESH:
								schoolAdapter.setData(list);
								lastSchoolId = list.get(list.size() - 1).getId();
								break;

							case ACTION_LOAD_MORE:
								schoolAdapter.addData(list);
								lastSchoolId = list.get(list.size() - 1).getId();
								break;

							}
						}
					}
				}).build();

		SimpleSchoolListRequest request = new SimpleSchoolListRequest();
		request.setSession(UserSessionManager.getInstance().getSession());
		// Each request asks for 15 rows beginning at startId. The action value 1 is sent on every
		// call.
		request.setLength(15);
		request.setGgrphyCd(aroundId);
		request.setAction(1);
		request.setStartId(startId);
		request.setKeyword(keyword);
		// If list throws BusException, nothing is shown and the list keeps its current rows.
		try {
			fService.list(request);
		} catch (BusException e) {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen school's id and name are sent back to the caller, and the activity closes.
		SimpleSchoolListResponse item = (SimpleSchoolListResponse) parent
				.getAdapter().getItem(position);

		Intent intent = new Intent();
		intent.putExtra("schoolId", item.getId());
		intent.putExtra("schoolName", item.getSchoolNm());
		setResult(RESULT_OK, intent);
		finish();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Blank input, meaning empty or whitespace only, shows a prompt, and input longer than
			// 100 characters shows a too-long message. Otherwise the raw, untrimmed text is
			// returned as schoolName with no schoolId. For example, "  " gives the prompt and a
			// 101-character name gives the too-long message.
			String input = keywordInput.getText().toString();
			if (StringUtils.isBlank(input)) {
				showMessage(R.string.please_input_school);
			} else {

				if (!StringUtils.isBlank(input)
						&& input.length() > 100) {

					showMessage(getString(R.string.input_content_too_long));

				} else {

					Intent intent = new Intent();
					intent.putExtra("schoolName", input);
					setResult(RESULT_OK, intent);
					finish();

				}

			}

			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadSchools(0, aroundId, keyword);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadSchools(lastSchoolId, aroundId, keyword);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The soft keyboard opened for the keyword field is hidden when the activity is destroyed.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);

	}

}

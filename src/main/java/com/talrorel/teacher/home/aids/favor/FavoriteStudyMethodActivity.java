/*
 * Lists, page by page, the study methods the current user has favorited. loadList runs an
 * AsyncTask that sends the page number, a size of 10, the user id and any filters in filterParams,
 * then replaces or appends the adapter's data. The search box, and the filter screen opened by the
 * right title button, both write into filterParams and reload from page 1. Tapping a row opens its
 * detail screen with the row's id and title.
 */
package com.talrorel.teacher.home.aids.favor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.home.aids.studymtd.StudyMethodAdapter;
import com.talrorel.teacher.home.aids.studymtd.StudyMethodDetailActivity;
import com.talrorel.teacher.home.aids.studymtd.TypeListActivity;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表界面的活动
 *
 *
 */
public class FavoriteStudyMethodActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener<ListView>{
	private PullToRefreshListView listView;

	StudyMethodAdapter adapter;
	public static boolean needsRefresh=false;

	private ProgressDialog progressDialog;
	private EditText keywordInput;
	private Button searchButton;
	private ImageView clearKeywordButton;

	private final int firstPage=1;
	/**
	 * Holds the optional "keyword" and "sharetype" filters; they are merged into each request
	 * after the fixed keys, so they override any key with the same name.
	 */
	private Map<String, Object> filterParams=new HashMap<>();
	/**
	 * The last page that loaded successfully; a next-page load requests currentPage + 1.
	 */
	int currentPage=1;

	/**
	 * Kept so onDestroy can cancel it; each loadList call replaces this reference with a new task.
	 */
	AsyncTask<String, String, Map<String, Object>> loadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_studymethod);
		setTitle(R.string.study_method);
		showBackButton();
		setRightButton(R.string.filter, 0,this);

		progressDialog = new ProgressDialog(this);
		keywordInput=(EditText)findViewById(R.id.et_keyword);
		clearKeywordButton=(ImageView)findViewById(R.id.iv_delete);
		clearKeywordButton.setOnClickListener(this);
		searchButton=(Button)findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Both directions are enabled: pulling from the start reloads page 1 and pulling from the
        // end loads the next page, as decided in onRefresh.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refreshable list puts its loading header at position 0, so the adapter index
				// is one less than the clicked position.
				Map<String, Object> map = adapter.getItemMap(position - 1);
				Intent intent = new Intent(FavoriteStudyMethodActivity.this,
						StudyMethodDetailActivity.class);
				// Values are turned into strings by concatenation, so a missing key arrives as the
				// text "null".
				intent.putExtra("id", "" + map.get("id"));
				intent.putExtra("title", "" + map.get("title"));
				FavoriteStudyMethodActivity.this.startActivity(intent);
			}
		});
		adapter = new StudyMethodAdapter(this);
		listView.setAdapter(adapter);

		loadList(false);
	}
	private void loadList(boolean nextPage) {
		// For example, with currentPage 2 a next-page load requests page 3, while a refresh always
		// requests page 1.
		final int page = nextPage ? currentPage+1 : firstPage;
		loadTask = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected final void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected final Map<String, Object> doInBackground(
                    final String... params) {
				return requestList();
			}

			private Map<String, Object> requestList() {
				Map<String, Object> sendParams = new HashMap<String, Object>();
				sendParams.put("page", page);
				sendParams.put("size", 10);
				sendParams.put("userid", UserSessionManager.getInstance()
						.getSession().getVendorUserId());
				sendParams.put("favoriteduserid", UserSessionManager.getInstance()
						.getSession().getVendorUserId());
				// Added after the fixed parameters so an active keyword or share-type filter is
				// sent with every page.
				sendParams.putAll(filterParams);

				try {
					return JsonParser.requestByMode(ApiConfig.BASE_URL + "studyshare/list"
							, 1, sendParams);
				} catch (Exception e) {
					// Any exception becomes an error map, so onPostExecute shows its message
					// instead of the task failing.
					return ErrorResults.buildErrorMap(e.getMessage());
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected final void onPostExecute(final Map<String, Object> map) {
				super.onPostExecute(map);
				progressDialog.dismiss();
				// errorCode is compared as text, so a numeric 0 and the string "0" both count as
				// success.
				if ("0".equals("" + map.get("errorCode"))) {
					List<Map<String, Object>> requestList = (List<Map<String, Object>>) map
							.get("results");
					if (nextPage) {
						adapter.addData(requestList);
						// currentPage advances only on success, so a failed next-page load retries
						// the same page next time.
						currentPage = page;
					} else {
						adapter.setData(requestList);
						currentPage = firstPage;
						// The empty-state view is updated only on a first-page load; appending an
						// empty page leaves it as it was.
						if(requestList.size()==0){
							findViewById(R.id.ll_contact_status).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.ll_contact_status).setVisibility(View.GONE);
						}
					}
					listView.onRefreshComplete();
				} else {
					showMessage("" + map.get("errorStr"));
					// The refresh indicator is stopped on both success and error, so the list
					// never stays in its loading state.
					listView.onRefreshComplete();
				}
			}

		};
		loadTask.execute("do");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_delete:
				keywordInput.setText("");
				break;
			case R.id.btn_search:
				String keyword=""+keywordInput.getText();
				// An empty search reloads only if a keyword filter was active before; otherwise
				// the button does nothing.
				if(keyword.length()==0){
					if (filterParams.containsKey("keyword")){
						filterParams.remove("keyword");
						loadList(false);
					}
					break;
				}else {
					filterParams.put("keyword", "" + keywordInput.getText());
					loadList(false);
				}
				break;
			// The right title button registered in onCreate opens the type list and waits for the
			// chosen type under request code 1.
			case R.id.rl_right:
				Intent intent = new Intent(this, TypeListActivity.class);
				intent.putExtra("type",6);
				startActivityForResult(intent,1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新：" + label);
		// The pull direction decides the load: from the start it reloads page 1, from the end it
		// appends the next page.
		if(refreshView.getCurrentMode()==Mode.PULL_FROM_START){
			loadList(false);
		}else {
			loadList(true);
		}
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = data.getExtras();
						// Choosing "all" drops the share-type filter and restores the filter
						// label; any other name is shown on the button and sent as the share type.
						if(getString(R.string.all).equals(bundle.getString("name"))){
							filterParams.remove("sharetype");
							setRightButton(R.string.filter, 0,this);
						}else{
                        	setRightText(bundle.getString("name"), this);
                        	filterParams.put("sharetype", bundle.getString("name"));
						}
                        loadList(false);
                    }
                    break;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending load and closes the progress dialog before the activity goes away,
        // since a dialog still showing at destroy leaks its window.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}

/*
 * Lists the notices of one class in a pull-to-refresh list and opens the detail or create screens.
 * loadNotices builds an asynchronous class-notice service. Its callback replaces the shared
 * notices list, toggles the empty-state image and tells NoticeAdapter to redraw, and the adapter
 * reads that same list for its count, items and rows. Loading runs on every onResume and on each
 * pull-down. Tapping a row passes its ClassNoticeInfo as the "notice" extra to
 * ClassNoticeDetailActivity, and the title bar's right button opens ClassCreateNoticeActivity with
 * the class id.
 */
package com.talrorel.teacher.home.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.api.common.interfaces.IClassNotice;
import com.talrorel.api.common.request.ClassNoticeRequest;
import com.talrorel.api.common.response.ClassNoticeInfo;
import com.talrorel.api.common.response.ClassNoticeListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ClassNoticeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backing data for NoticeAdapter. It starts empty, so the adapter reports zero rows before the
	 * first response, and each successful load replaces it wholesale rather than appending to it.
	 */
	private List<ClassNoticeInfo> notices = new ArrayList<ClassNoticeInfo>();
	/**
	 * Class whose notices are listed, taken from the "id" extra. It is -1 when the extra is absent
	 * and is sent as-is in the request and to the create screen.
	 */
	private int classId;
	private PullToRefreshListView noticeList;
	private NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_notice);

		classId = getIntent().getIntExtra("id", -1);

		initTitleBar();
		setTitle(R.string.class_notice);
		setRightButton(R.string.create_notice, 0, this);
		
		noticeList = (PullToRefreshListView)findViewById(R.id.ptrlv_notice);
        adapter = new NoticeAdapter(this);
        noticeList.setAdapter(adapter);
        // Only pull-down is enabled, which is why onPullUpToRefresh below does nothing.
        noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNotices();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
        
        noticeList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row object through the list's adapter and hands it to the detail
				// screen under the "notice" key that the detail screen reads.
				ClassNoticeInfo info = (ClassNoticeInfo)parent.getAdapter().getItem(position);
				Intent intent = new Intent(ClassNoticeActivity.this,ClassNoticeDetailActivity.class);
				intent.putExtra("notice", info);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, getString(R.string.class_notice_page));
		// Reloading here rather than only in onCreate refetches the list when the user comes back
		// from the detail screen after a delete or from the create screen.
		loadNotices();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getString(R.string.class_notice_page));
	}

	/**
	 * Fetches the notice list for classId with the current session; the result arrives in the
	 * registered callback, not as a return value.
	 */
	void loadNotices() {
		IClassNotice classNotice = (IClassNotice) new TalrorelServiceBuilder(IClassNotice.class)
				.handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
				.async(true)
				.baseUrl("https://api2.learning.example/api_common")
				.registerCallback(
						new ResponseCallback("getClassNoticeList",this) {

							@Override
							public void onResponse(Object response, int id) {
								ClassNoticeListResponse rsp = (ClassNoticeListResponse) response;
								// Ends the pull-to-refresh indicator on every response, whether or
								// not a pull started the load.
								noticeList.onRefreshComplete();
								// The adapter's count reads this field, so the empty-state check
								// below already sees the new list: zero items shows iv_no_content,
								// and three items hide it.
								notices = rsp.getItems();
								if( adapter.getCount() > 0)
									findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
								else
									findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onError(Call call, Exception e, int id) {
								// Stops the refresh indicator before the shared ResponseCallback
								// error handling runs, so a failed request does not leave it
								// spinning.
								noticeList.onRefreshComplete();
								super.onError(call, e, id);
							}
						}).build();

		try {
			ClassNoticeRequest req = new ClassNoticeRequest();
			req.setSession(UserSessionManager.getInstance().getSession());
			req.setClassId(classId);
			classNotice.getClassNoticeList(req);
		} catch (BusException e) {
			// When a BusException is thrown no response callback follows, so the indicator must be
			// stopped here as well.
			noticeList.onRefreshComplete();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_right:
			// Skips the launch when RapidClickGuard.isRapidClick reports a rapid click.
			if (!RapidClickGuard.isRapidClick()) {
				Intent intent = new Intent(this, ClassCreateNoticeActivity.class);
				intent.putExtra("id", classId);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Adapter over the outer activity's notices field. It holds no copy, so a new list shows only
	 * after notifyDataSetChanged.
	 */
	final class NoticeAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public NoticeAdapter(Context context){
			inflater = LayoutInflater.from(context);	
		}

		public int getCount() {
			return notices.size();
		}

		public Object getItem(int position) {
			return notices.get(position);
		}

		public long getItemId(int position) {
			// Row ids are plain positions, so they do not identify a notice across reloads.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row and looks up its four text views only for a new row; a recycled row
			// reuses the holder stored in its tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.adapter_course_notice, parent, false);

				holder = new ViewHolder();
				holder.titleView = (TextView)convertView.findViewById(R.id.tv_course_title);
				holder.timeView = (TextView)convertView.findViewById(R.id.tv_course_time);
				holder.infoView = (TextView)convertView.findViewById(R.id.tv_course_info);
				holder.committerView = (TextView)convertView.findViewById(R.id.tv_course_committer);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			ClassNoticeInfo item = (ClassNoticeInfo)getItem(position);

			holder.titleView.setText(item.getTitle());
			// Formats the insert timestamp as year-month-day hours:minutes.
			holder.timeView.setText(CommonUtils.formatDate("yyyy-MM-dd HH:mm",item.getInsrtTmstmp().getTime()));
			holder.infoView.setText(item.getCntnt());
			holder.committerView.setText(item.getNicknm());

			return convertView;
		}

		public final class ViewHolder{
			private TextView titleView, timeView, infoView, committerView;
		}

	}
}

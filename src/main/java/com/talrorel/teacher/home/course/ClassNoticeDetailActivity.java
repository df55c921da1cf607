/*
 * Shows one class notice, passed in as a serialized ClassNoticeInfo, and lets the user delete
 * notices that have a positive id. onCreate fills four text views and writes an empty string for
 * any blank text or missing timestamp. The title bar's right button sends a delete request, and
 * its success callback closes the screen, returning to the list, which reloads on resume.
 */
package com.talrorel.teacher.home.course;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.api.common.interfaces.IClassNotice;
import com.talrorel.api.common.request.ClassNoticeRequest;
import com.talrorel.api.common.response.ClassNoticeInfo;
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

import org.apache.commons.lang3.StringUtils;

public class ClassNoticeDetailActivity extends BaseActivity implements View.OnClickListener {

	private ClassNoticeInfo notice;
	private TextView titleView, timeView, infoView, committerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_notice_detail);

		// Every later line dereferences notice, so the caller must supply the "notice" extra.
		notice = (ClassNoticeInfo)getIntent().getSerializableExtra("notice");

		initTitleBar();
		setTitle(R.string.course_notice_detail);
		
		// A null or non-positive id gets no delete button, so deletion is offered only for notices
		// that carry a positive id to send in the request.
		if( notice.getId() !=null && notice.getId() > 0)
			setRightButton(R.string.delete, 0, this);

		titleView =  (TextView)findViewById(R.id.tv_notice_title);
		timeView = (TextView)findViewById(R.id.tv_notice_time);
		infoView = (TextView)findViewById(R.id.tv_notice_info);
		committerView = (TextView)findViewById(R.id.tv_notice_committer);

		if(!StringUtils.isBlank(notice.getTitle()))
			titleView.setText(notice.getTitle());
		else
			titleView.setText("");

		// A missing timestamp is shown as an empty string instead of being formatted.
		if(notice.getInsrtTmstmp() != null) 
			timeView.setText(CommonUtils.formatDate("yyyy-MM-dd HH:mm", notice.getInsrtTmstmp().getTime()));
		else
			timeView.setText("");

		if(!StringUtils.isBlank(notice.getCntnt()))
			infoView.setText(notice.getCntnt());
		else
			infoView.setText("");

		if(!StringUtils.isBlank(notice.getNicknm()))
			committerView.setText(notice.getNicknm());
		else
			committerView.setText("");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, getString(R.string.class_notice_detail_page));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, getString(R.string.class_notice_detail_page));
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_right:
			if (!RapidClickGuard.isRapidClick()) {
			// The service is built on each click and registers a callback that handles only
			// success; errors go to ResponseCallback's own handling.
			IClassNotice classNotice = (IClassNotice) new TalrorelServiceBuilder(IClassNotice.class)
			.handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
			.async(true)
			.baseUrl("https://api2.learning.example/api_common")
			.registerCallback(
					new ResponseCallback("deleteClassNotice",this) {

						@Override
						public void onResponse(Object response, int id) {
							// Closing on success returns to ClassNoticeActivity, whose onResume
							// refetches the list.
							finish();
						}
					}).build();

			try {
				ClassNoticeRequest req = new ClassNoticeRequest();
				req.setSession(UserSessionManager.getInstance().getSession());
				req.setId(notice.getId());
				classNotice.deleteClassNotice(req);
			} catch (BusException e) {
				// When a BusException is thrown the screen stays open and shows the exception
				// message.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			}
			break;
	}
	}

}

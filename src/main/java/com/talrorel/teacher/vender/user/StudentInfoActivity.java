/*
 * Shows a student's profile page with two tabs, personal details and the student's classes. From
 * here the viewer can follow or unfollow the student, message them and view their avatar.
 * initViews binds the views and reads the student id from the launching intent. Each onResume
 * starts PersonalInfoTask, ClassListTask and HeroInfoTask, which write their results straight into
 * this activity's package-private fields and views. Clicks start ToggleFollowTask, open a chat
 * conversation, show the avatar full screen or open a class's detail page.
 */
package com.talrorel.teacher.vender.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.home.course.ClassDetailActivity;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.image.ImagePagerActivity;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imlib.model.Conversation;

import java.util.Map;

public class StudentInfoActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Package-private so the loading tasks in this package can fill these views directly.
     */
    ImageView headImage;
    TextView usernameText, signText, fansCountText, followCountText, studyTimeText, rateText, genderText, ageText, cityText, schoolText, subjectText;
    TextView timeDescText, failedTimeDescText, reviewDescText, wrongsDescText, notesDescText;
    TextView studentNoText, likesText;
    /**
     * studentId comes from the intent. nickname and avatarUrl stay empty until PersonalInfoTask's
     * reply arrives.
     */
    String studentId = "", nickname = "", avatarUrl = "";

    private RadioGroup tabGroup;
    private ScrollView infoLayout;
    private PullToRefreshListView classListView;
    /**
     * Package-private because ClassListTask fills it through setData.
     */
    ClassDetailAdapter classAdapter;


    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_student_info);
    }

    @Override
    public final void initViews() {
        super.initViews();
        // Every task sends this id to the server. getStringExtra returns null when the intent has
        // no "id" extra.
        studentId = getIntent().getStringExtra("id");
        headImage = (ImageView) findViewById(R.id.info_head_imageview);
        usernameText = (TextView) findViewById(R.id.info_username_text);
        studentNoText = (TextView) findViewById(R.id.info_studentno_text);
        signText = (TextView) findViewById(R.id.info_sign_text);
        fansCountText = (TextView) findViewById(R.id.info_fans_num);
        followCountText = (TextView) findViewById(R.id.info_attention_num);
        studyTimeText = (TextView) findViewById(R.id.info_studytime_text);
        rateText = (TextView) findViewById(R.id.info_rate_text);
        genderText = (TextView) findViewById(R.id.info_student_gender);
        ageText = (TextView) findViewById(R.id.info_student_age_text);
        cityText = (TextView) findViewById(R.id.info_student_city);
        schoolText = (TextView) findViewById(R.id.info_student_school);
        subjectText = (TextView) findViewById(R.id.info_student_subject);
        likesText = (TextView) findViewById(R.id.info_student_likes);
        timeDescText = (TextView) findViewById(R.id.info_student_time_desc);
        failedTimeDescText = (TextView) findViewById(R.id.info_student_failedtime_desc);
        reviewDescText = (TextView) findViewById(R.id.info_student_review_desc);
        wrongsDescText = (TextView) findViewById(R.id.info_student_wrongs_desc);
        notesDescText = (TextView) findViewById(R.id.info_student_notes_desc);

        classListView = (PullToRefreshListView) findViewById(R.id.classlistview);
        classAdapter = new ClassDetailAdapter(this);
        classListView.setAdapter(classAdapter);
        // Pull-to-refresh is off because ClassListTask gets the whole list in one request.
        classListView.setMode(PullToRefreshBase.Mode.DISABLED);
        classListView.setOnItemClickListener(this);


        infoLayout = (ScrollView) findViewById(R.id.info_student_layout);
        tabGroup = (RadioGroup) findViewById(R.id.info_group);
        // The listener is set before check, so the initial selection runs onCheckedChanged, which
        // shows the info tab and hides the class list.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.info_studentinfo_radio);

        setTitle("学生主页");
        showBackButton();
        findViewById(R.id.info_send_btn).setOnClickListener(this);
        headImage.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the profile, follow state, class list and
        // summary reload after the user returns from a chat or a class detail page.
        loadTask = new PersonalInfoTask(this);
        loadTask.execute("");

        loadTask = new ClassListTask(this);
        loadTask.execute("");

        loadTask = new HeroInfoTask(this);
        loadTask.execute("");
        TCAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                finish();
                break;
            case R.id.info_send_btn:
                Uri uri = Uri.parse("rong://" + this.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", "" + studentId)
                        .appendQueryParameter("title", nickname).build();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
                break;
            case R.id.rl_right:
                // The server's reply, not the current button label, decides whether this follows
                // or unfollows.
                loadTask = new ToggleFollowTask(this);
                loadTask.execute("");
                break;
            case R.id.info_head_imageview:
                Intent iPager = new Intent(this, ImagePagerActivity.class);
                // The pager gets a one-element array holding the avatar URL and starts at index 0.
                iPager.putExtra("image_urls", new String[]{avatarUrl});
                iPager.putExtra("image_index", 0);
                startActivity(iPager);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two tab ids are handled, and the info scroll view and the class list are never
        // visible at the same time.
        switch (checkedId) {
            case R.id.info_studentinfo_radio:
                infoLayout.setVisibility(View.VISIBLE);
                classListView.setVisibility(View.GONE);
                break;
            case R.id.info_studentclass_radio:
                infoLayout.setVisibility(View.GONE);
                classListView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until the adapter has data. The item's "id" is parsed to an int and
        // passed to ClassDetailActivity as the classId extra.
        if (classAdapter.data != null && classAdapter.data.size() > 0) {
            Map itemData = (Map) parent.getAdapter().getItem(position);
            Intent intent = new Intent(this, ClassDetailActivity.class);
            intent.putExtra("classId", Integer.parseInt(itemData.get("id") + ""));
            startActivity(intent);
        }
    }
}

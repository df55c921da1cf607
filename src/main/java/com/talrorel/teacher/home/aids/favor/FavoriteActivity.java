/*
 * A menu screen for the user's favorites. initViews wires two text entries, and onClick opens the
 * favorites list that matches the tapped entry. The classes entry is hidden right after its
 * listener is set, so only the study-method list can be reached from this screen.
 */
package com.talrorel.teacher.home.aids.favor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.tendcloud.tenddata.TCAgent;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

    private TextView studyMethodView;
    private TextView classesView;

    @Override
    public final void initContentView() {
        setContentView(R.layout.activity_favorite_my);
    }

    @Override
    public final void initViews() {
        setTitle(R.string.my_favor);
        showBackButton();
        studyMethodView = (TextView) findViewById(R.id.studymethod);
        classesView = (TextView) findViewById(R.id.classes);
        studyMethodView.setOnClickListener(this);
        classesView.setOnClickListener(this);
        classesView.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.studymethod:
					intent = new Intent(this,FavoriteStudyMethodActivity.class);
					startActivity(intent);
					break;
				case R.id.classes:
					intent = new Intent(this,FavoriteClassesActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is paired with the pause call below so the analytics agent can time each
        // visit to this screen.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}

/*
 * Lets a teacher pick a grade from a fixed list and then a subject from a grid, or type a custom
 * subject, and returns the choice to the caller as the "grade", "gradeId" and "sbjct" result
 * extras. Tapping a grade fetches that grade's subjects through AccountManager and refreshes the
 * grid. When the intent carried a class id, every choice is first sent as an update request, and
 * the activity closes only after a response. Without a class id, the result is returned at once.
 * The fields grades, subjects, selectedGrade and subject are shared state that the listeners
 * change and both adapters read.
 */
package com.talrorel.teacher.home.course;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.tchr.interfaces.ITchrPocketClass;
import com.talrorel.api.tchr.request.EditPocketClassRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 年级与科目选择界面
 *
 */
public class SelectSubjectActivity extends BaseActivity {
	/**
	 * Six fixed entries built in onCreate and shown by GradeAdapter; ids are matched against
	 * selectedGrade.gradeId.
	 */
	ArrayList<Grade> grades;
	/**
	 * Backing list for the subject grid; each grade fetch replaces it and pads it to an even
	 * length.
	 */
	ArrayList<String> subjects;
	/**
	 * Starts from the intent extras, is replaced on each grade tap, and supplies the id and name
	 * sent in the result and the update request.
	 */
	Grade selectedGrade;
	/**
	 * -1 when the "id" extra is absent; then every selection returns its result directly instead
	 * of calling update first.
	 */
	int classId;
	
	GradeSubjectAdapter subjectAdapter;
	
	/**
	 * The current choice; GradeSubjectAdapter highlights the cell equal to it, and a grade tap
	 * resets it to "".
	 */
	String subject;
	
	/**
	 * Visible only while grade 51 or 52 is selected, so custom subjects can be typed only for
	 * those grades.
	 */
	RelativeLayout addSubjectLayout;
	private ImageView addSubjectButton;
	EditText subjectInput;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_subject_activity);

		initTitleBar();

		String title = getIntent().getStringExtra("title");
		classId = getIntent().getIntExtra("id", -1);
		String grade = getIntent().getStringExtra("grade");
		int gradeId = getIntent().getIntExtra("gradeId", -1);
		String sbjct = getIntent().getStringExtra("sbjct");
		
		setTitle(StringUtils.isBlank(title) ? getString(R.string.select_subject) : title);

		grades = new ArrayList<Grade>();
		subjects = new ArrayList<String>();
		subject = sbjct;
		// A missing gradeId gives -1, which matches no list entry, so no grade is highlighted and
		// no subjects are loaded at start.
		selectedGrade = new Grade(gradeId, StringUtils.isBlank(grade) ? "" : grade);

		grades.add(new Grade(1, getString(R.string.primary)));
		grades.add(new Grade(11, getString(R.string.junior)));
		grades.add(new Grade(21, getString(R.string.senior)));
		grades.add(new Grade(31, getString(R.string.college)));
		grades.add(new Grade(51, getString(R.string.adult)));
		grades.add(new Grade(52, getString(R.string.other)));
		
		addSubjectLayout = (RelativeLayout)findViewById(R.id.rl_add_sub);
		subjectInput = (EditText)findViewById(R.id.et_sub);
		// Submitting with the keyboard's Done action follows the same path as the add button
		// below.
		subjectInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					subject = view.getText().toString();

					if (StringUtils.isBlank(subject)) {
						showMessage(R.string.please_input_subject);
						// Returning false lets the keyboard keep its default Done handling, so a
						// blank entry only shows the message.
						return false;
					}
					
					// With a class id, the choice is saved to the server first; the result is set
					// and the activity finished only inside onResponse.
					if (classId != -1) {
						showLoading();
						
						// Each submit builds a new async service whose callback returns the result
						// on success; onAfter hides the loading view that showLoading opened.
						ITchrPocketClass iPC = new TalrorelServiceBuilder<>(
								ITchrPocketClass.class).handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true).baseUrl("https://api.edu-app.example/api_tchr").registerCallback(
								new ResponseCallback("update", SelectSubjectActivity.this) {
									@Override
									public void onResponse(Object response, int id) {
										Intent data = new Intent();
										data.putExtra("grade", selectedGrade.gradeName);
										data.putExtra("gradeId", selectedGrade.gradeId);
										data.putExtra("sbjct", subject);
										
										setResult(RESULT_OK, data);
										
										finish();
									}
									
									@Override
									public void onAfter(int id) {
										super.onAfter(id);
										
										hideLoading();
									}
								}).build();

						EditPocketClassRequest editPCRequest = new EditPocketClassRequest();
						editPCRequest.setSession(UserSessionManager.getInstance().getSession());
						editPCRequest.setCid(classId);
						editPCRequest.setGrade(selectedGrade.gradeId);
						editPCRequest.setSbjct(subject);

						// If update throws synchronously, no callback will run, so the loading
						// view is hidden here.
						try {
							iPC.update(editPCRequest);
						} catch (BusException e) {
							e.printStackTrace();
							hideLoading();
						}
					}else{
						Intent data = new Intent();
						data.putExtra("grade", selectedGrade.gradeName);
						data.putExtra("gradeId", selectedGrade.gradeId);
						data.putExtra("sbjct", subject);
						
						setResult(RESULT_OK, data);
						
						finish();
					}
				}
				
				return false;
			}});
		addSubjectButton = (ImageView) findViewById(R.id.iv_add_sub);
		addSubjectButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The typed text becomes the subject whichever grade is selected; the grade sent
				// is the current selectedGrade.
				subject = subjectInput.getText().toString();

				if (StringUtils.isBlank(subject)) {
					showMessage(R.string.please_input_subject);
					return;
				}
				
				if (classId != -1) {
					showLoading();
					
					ITchrPocketClass iPC = new TalrorelServiceBuilder<>(
							ITchrPocketClass.class).handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true).baseUrl("https://api.edu-app.example/api_tchr").registerCallback(
							new ResponseCallback("update", SelectSubjectActivity.this) {
								@Override
								public void onResponse(Object response, int id) {
									Intent data = new Intent();
									data.putExtra("grade", selectedGrade.gradeName);
									data.putExtra("gradeId", selectedGrade.gradeId);
									data.putExtra("sbjct", subject);
									
									setResult(RESULT_OK, data);
									
									finish();
								}
								
								@Override
								public void onAfter(int id) {
									super.onAfter(id);
									
									hideLoading();
								}
							}).build();

					EditPocketClassRequest editPCRequest = new EditPocketClassRequest();
					editPCRequest.setSession(UserSessionManager.getInstance().getSession());
					editPCRequest.setCid(classId);
					editPCRequest.setGrade(selectedGrade.gradeId);
					editPCRequest.setSbjct(subject);

					try {
						iPC.update(editPCRequest);
					} catch (BusException e) {
						e.printStackTrace();
						hideLoading();
					}
				}else{
					Intent data = new Intent();
					data.putExtra("grade", selectedGrade.gradeName);
					data.putExtra("gradeId", selectedGrade.gradeId);
					data.putExtra("sbjct", subject);
					
					setResult(RESULT_OK, data);
					
					finish();
				}
			}});

		ListView gradeList = (ListView) findViewById(R.id.lv_subject);
		gradeList.setAdapter(new GradeAdapter());

		GridView subjectList = (GridView) findViewById(R.id.gv_subject_sub);
		subjectAdapter = new GradeSubjectAdapter();
		subjectList.setAdapter(subjectAdapter);
		
		// Subjects are preloaded only for a positive preselected grade id, such as one passed back
		// from an earlier result.
		if (selectedGrade.gradeId > 0) {
			showLoading();
			
			if (selectedGrade.gradeId == 52 || selectedGrade.gradeId == 51) {
				addSubjectLayout.setVisibility(View.VISIBLE);
			} else {
				addSubjectLayout.setVisibility(View.GONE);
			}

			// Unlike the grade-tap fetch, this handler does not clear subjects before parsing, but
			// the list is still empty at this point in onCreate.
			AccountManager.getInstance().listSubjectsByGrade(selectedGrade.gradeId, new JsonCallback() {
				@Override
				public void onResponse(Object response, int id) {
					JSONObject jsonObject = (JSONObject) response;
					
					if(jsonObject.optInt("resultCode") == 0){
						JSONObject result = jsonObject.optJSONObject("result");
						if(result == null){
							return;
						}
						
						Gson gson = new Gson();
						
						JSONArray sbjctsJson =result.optJSONArray("sbjcts");
						
						subjects = gson.fromJson(sbjctsJson.toString(), new TypeToken<List<String>>(){}.getType());
						
						// Pads the list to an even count: five subjects gain a blank sixth cell,
						// which shows empty text and takes no clicks.
						if (subjects.size() % 2 != 0) {
							subjects.add("");
						}
					}
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					super.onError(call, e, id);
					
					// A failed request leaves the grid empty rather than showing an older grade's
					// subjects.
					subjects.clear();
				}

				@Override
				public void onAfter(int id) {
					super.onAfter(id);
					
					hideLoading();
					
					// Runs after both success and error, so the grid refreshes and the loading
					// view closes either way.
					subjectAdapter.notifyDataSetChanged();
				}});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with onPageStart in onResume under the same page name, so each visit is timed
		// from resume to pause.
		TCAgent.onPageEnd(this, getString(R.string.class_input_classsbjt_page));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		TCAgent.onPageStart(this, getString(R.string.class_input_classsbjt_page));
	}

	/**
	 * Pairs a grade id with its display name; the id is what is sent to the server and returned.
	 */
	final class Grade {
		int gradeId;
		String gradeName;

		public Grade(int gradeId, String gradeName) {
			this.gradeId = gradeId;
			this.gradeName = gradeName;
		}
	}

	/**
	 * Shared by both adapters; GradeAdapter fills only gradeText and GradeSubjectAdapter fills
	 * only subjectText.
	 */
	final class ViewHolder {
		public TextView gradeText;
		public TextView subjectText;
	}

	final class GradeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return grades.size();
		}

		@Override
		public Object getItem(int arg0) {
			return grades.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.widget_grade_item, null);

				holder = new ViewHolder();
				holder.gradeText = (TextView) convertView.findViewById(R.id.tv_grade);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The highlight is set on every bind, so a recycled row does not keep the selected
			// state of the grade it showed before.
			holder.gradeText.setText(grades.get(position).gradeName);

			if (selectedGrade.gradeId == grades.get(position).gradeId) {
				holder.gradeText.setSelected(true);
			} else {
				holder.gradeText.setSelected(false);
			}

			// A new listener is set on each bind, so the captured position always matches the row
			// being shown.
			holder.gradeText.setOnClickListener(new OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onClick(View v) {
					showLoading();
					
					// Clearing the subject means no cell is highlighted in the new grade's grid
					// until one is picked.
					subject = "";
					selectedGrade = grades.get(position);
					
					if (selectedGrade.gradeId == 52 || selectedGrade.gradeId == 51) {
						addSubjectLayout.setVisibility(View.VISIBLE);
					} else {
						addSubjectLayout.setVisibility(View.GONE);
					}

					// Rebinds every grade row so the highlight moves to the tapped grade right
					// away, before the fetch returns.
					notifyDataSetInvalidated();
					
					AccountManager.getInstance().listSubjectsByGrade(selectedGrade.gradeId, new JsonCallback() {
						@Override
						public void onResponse(Object response, int id) {
							JSONObject jsonObject = (JSONObject) response;
							// Cleared first, so a non-zero resultCode or a missing result object
							// leaves an empty grid instead of the previous grade's subjects.
							subjects.clear();
							
							if(jsonObject.optInt("resultCode") == 0){
								JSONObject result = jsonObject.optJSONObject("result");
								if(result == null){
									return;
								}
								
								Gson gson = new Gson();
								
								JSONArray sbjctsJson =result.optJSONArray("sbjcts");
								
								subjects = gson.fromJson(sbjctsJson.toString(), new TypeToken<List<String>>(){}.getType());
								
								if (subjects.size() % 2 != 0) {
									subjects.add("");
								}
							}
						}

						@Override
						public void onError(Call call, Exception e, int id) {
							super.onError(call, e, id);
							
							subjects.clear();
						}

						@Override
						public void onAfter(int id) {
							super.onAfter(id);
							
							hideLoading();
							
							subjectAdapter.notifyDataSetChanged();
						}});
				}
			});

			return convertView;
		}
	}

	final class GradeSubjectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public Object getItem(int arg0) {
			return subjects.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.widget_sub_item, null);

				holder = new ViewHolder();
				holder.subjectText = (TextView) convertView.findViewById(R.id.tv_sub);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Blank padding cells never match, even though the subject is "" right after a grade
			// change.
			if (!StringUtils.isBlank(subject) && !StringUtils.isBlank(subjects.get(position)) && subjects.get(position).equals(subject)) {
				holder.subjectText.setSelected(true);
			} else {
				holder.subjectText.setSelected(false);
			}

			holder.subjectText.setText(StringUtils.isBlank(subjects.get(position)) ? "" : subjects.get(position));

			// Only real subjects are clickable; the else branch removes any listener a recycled
			// view kept from a previous binding.
			if (!StringUtils.isBlank(subjects.get(position))) {
				holder.subjectText.setOnClickListener(new OnClickListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onClick(View v) {
						// Taps that RapidClickGuard reports as rapid are ignored, which keeps a
						// quick double tap from sending two update requests.
						if (!RapidClickGuard.isRapidClick()) {
							// The subject name, not its position, becomes the choice, so it is
							// sent and returned as plain text, the same as a typed subject.
							subject = subjects.get(position);

							if (classId != -1) {
								showLoading();
								
								ITchrPocketClass iPC = new TalrorelServiceBuilder<>(
										ITchrPocketClass.class).handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true).baseUrl("https://api.edu-app.example/api_tchr").registerCallback(
												new ResponseCallback("update", SelectSubjectActivity.this) {
													@Override
													public void onResponse(Object response, int id) {
														Intent data = new Intent();
														data.putExtra("grade", selectedGrade.gradeName);
														data.putExtra("gradeId", selectedGrade.gradeId);
														data.putExtra("sbjct", subject);
														
														setResult(RESULT_OK, data);
														
														finish();
													}
													
													@Override
													public void onAfter(int id) {
														super.onAfter(id);
														
														hideLoading();
													}
												}).build();

								EditPocketClassRequest editPCRequest = new EditPocketClassRequest();
								editPCRequest.setSession(UserSessionManager.getInstance().getSession());
								editPCRequest.setCid(classId);
								editPCRequest.setGrade(selectedGrade.gradeId);
								editPCRequest.setSbjct(subject);

								try {
									iPC.update(editPCRequest);
								} catch (BusException e) {
									e.printStackTrace();
									hideLoading();
								}
							}else{
								Intent data = new Intent();
								data.putExtra("grade", selectedGrade.gradeName);
								data.putExtra("gradeId", selectedGrade.gradeId);
								data.putExtra("sbjct", subject);
								
								setResult(RESULT_OK, data);
								
								finish();
							}
						}
					}
				});
			} else {
				holder.subjectText.setOnClickListener(null);
			}

			return convertView;
		}
	}
}

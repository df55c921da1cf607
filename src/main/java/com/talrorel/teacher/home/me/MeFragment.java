/*
 * Shows the teacher's own profile tab (avatar, nickname, teacher number, certification status,
 * rating, account balance and institution binding) and sends taps on each row to the matching
 * screen. onCreateView inflates the layout, paints a first binding label from the cached session
 * and registers this fragment as the click listener. onStart clears the institution state, then
 * onResume fires separate server queries whose callbacks write into the fields and views. Those
 * fields are shared with onClick, which forwards their latest values to the next screen, so a tap
 * made before a callback runs sees the defaults.
 */
package com.talrorel.teacher.home.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.common.enums.TalrorelRole;
import com.talrorel.teacher.R;
import com.talrorel.teacher.account.AccountManager;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.api.TeacherApprovalApi;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.InstInfoData;
import com.talrorel.teacher.net.ResponseCallback;
import com.talrorel.teacher.vender.settings.SettingsActivity;
import com.talrorel.teacher.vender.user.UserAdviceActivity;
import com.talrorel.teacher.vender.user.UserClassPraiseActivity;
import com.talrorel.teacher.vender.user.UserIncomeActivity;
import com.talrorel.teacher.vender.user.UserRatingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.f;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Every clickable row in the layout uses this fragment as its listener, so onClick dispatches only
 * on the view id.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Hold the values newInstance stored under the keys param1 and param2; both stay null when the
	 * fragment is created without arguments.
	 */
	private String firstParam;
	private String secondParam;

	TextView usernameText;
	TextView teacherNumText;
	ImageView avatarImage;
	RatingBar ratingBar;
	TextView authStatusText;
	TextView instNameText;
	TextView balanceText;
	/**
	 * Display settings for the avatar, built once in onCreateView and reused each time the teacher
	 * query callback loads the picture.
	 */
	DisplayImageOptions avatarOptions;
	ImageView bindDot;
	private LinearLayout instBindLayout;

	// 是否存在待处理的机构请求
	boolean hasPendingBind = false;
	// 待处理的机构请求
	InstInfoData pendingInstInfo;
	// 已绑定的机构
	InstInfoData boundInstInfo;

	/**
	 * Defaults that are shown and forwarded by onClick until the teacher, rating and balance
	 * queries in onResume overwrite them; authStatus uses the codes 0 to 3 mapped in the teacher
	 * query callback.
	 */
	String nickname = "";
	double rating = 0.0;
	int authStatus = 0;

	double balance = 0.0;

	/**
	 * The framework re-creates fragments through this public no-argument constructor, so any state
	 * has to travel in the arguments Bundle built by newInstance.
	 */
	public MeFragment() {
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment MeFragment.
	 */
	public static MeFragment newInstance(String param1, String param2) {
		MeFragment fragment = new MeFragment();
		Bundle args = new Bundle();
		// These keys must match the ones onCreate reads back.
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent when the fragment is built with the bare constructor, and the two
		// parameters then stay null.
		if (getArguments() != null) {
			firstParam = getArguments().getString("param1");
			secondParam = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_me, container, false);

		// 标题
		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		titleText.setText(R.string.me);

		// Caches in memory and on disk, decodes as RGB_565 (2 bytes per pixel instead of 4 for
		// ARGB_8888), crops to a circle and shows the default avatar while loading, on failure or
		// for an empty URI.
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.mipmap.avatar)
				.showImageOnLoading(R.mipmap.avatar)
				.showImageOnFail(R.mipmap.avatar)
				.displayer(new CircleBitmapDisplayer()).build();

		// 改变机构绑定状态显示
		instNameText = (TextView) view.findViewById(R.id.tv_inst_name);
		instBindLayout=(LinearLayout)view.findViewById(R.id.ll_inst_bind);
		// 机构申请小红点
		bindDot = (ImageView) view.findViewById(R.id.civ_bind_dot);

		// First label comes from the cached session: 0 means unbound and uses the edit_text
		// colour, any other value shows the bound label in the main colour; the onResume callbacks
		// later replace it with the institution name or the unbound text.
		if (UserSessionManager.getInstance().getBindInst() == 0) {
			instNameText.setText(R.string.unbind);
			instNameText.setTextColor(getResources().getColor(
					R.color.edit_text));
		} else {
			instNameText.setText(R.string.bind);
			instNameText.setTextColor(getResources().getColor(
					R.color.main_color));
		}
		instBindLayout.setOnClickListener(this);

		view.findViewById(R.id.ll_setting).setOnClickListener(this);

		avatarImage = (ImageView) view.findViewById(R.id.iv_avatar);
		usernameText = (TextView) view.findViewById(R.id.user_username_text);
		teacherNumText = (TextView) view.findViewById(R.id.user_usernum_text);
		ratingBar = (RatingBar) view.findViewById(R.id.user_rate_ratingbar);
		authStatusText = (TextView) view.findViewById(R.id.user_authstatus_text);
		balanceText = (TextView) view.findViewById(R.id.tv_banlance);

		// Each of these rows dispatches through onClick by its view id.
		view.findViewById(R.id.ll_user_detail).setOnClickListener(this);
		view.findViewById(R.id.ll_rating).setOnClickListener(this);
		view.findViewById(R.id.ll_class_cmmt).setOnClickListener(this);
		view.findViewById(R.id.ll_balance).setOnClickListener(this);
		view.findViewById(R.id.ll_auth).setOnClickListener(this);
		view.findViewById(R.id.ll_setting).setOnClickListener(this);
		view.findViewById(R.id.ll_share).setOnClickListener(this);
		view.findViewById(R.id.ll_advice).setOnClickListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.e("MeFragment", "onStart");

		// Cleared on every start because onResume runs after onStart, so the institution queries
		// begin from nothing and a binding or request seen on an earlier visit cannot remain once
		// the server stops reporting it.
		pendingInstInfo = null;
		boundInstInfo = null;
		hasPendingBind = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 页面统计
		TCAgent.onPageStart(getActivity(), getString(R.string.me_page));
		
		//从后台查询老师信息
		if (UserSessionManager.getInstance().getSession() != null
				&& UserSessionManager.getInstance().getSession()
						.getVendorUserId() != 0) {
			// Each query in onResume runs only with a session whose vendor user id is non-zero;
			// this callback first stores the teacher in the session and then reads every field
			// back from it.
			ResponseCallback responseCallback = new ResponseCallback("query",
					TeacherApplication.getInstance().getBaseContext()) {
				@Override
				public void onResponse(Object response, int code) {
					Teacher teacher = (Teacher) response;
					if (teacher != null) {
						UserSessionManager.getInstance().setTeacherUserInfo(
								teacher);
						ImageLoader.getInstance().displayImage(
								UserSessionManager.getInstance().getTeacher()
										.getUserBasic().getAvatar(),
								avatarImage, avatarOptions);
						// A blank or missing nickname becomes an empty string, which is also what
						// onClick passes on as the profile title.
						if (!StringUtils.isBlank(UserSessionManager
								.getInstance().getTeacher().getUserBasic()
								.getNicknm())) {
							nickname = UserSessionManager.getInstance()
									.getTeacher().getUserBasic().getNicknm();
						} else {
							nickname = "";
						}
						usernameText.setText(nickname);
						
						if (!StringUtils.isBlank(UserSessionManager.getInstance().getTeacher().getTchrNo())) {
							teacherNumText.setText(UserSessionManager.getInstance()
									.getTeacher().getTchrNo());
						}else{
							teacherNumText.setText("");
						}
						

						// A null status counts as 0, the not-certified code.
						if (UserSessionManager.getInstance().getTeacher()
								.getAuthStatus() != null) {
							authStatus = UserSessionManager.getInstance()
									.getTeacher().getAuthStatus();
						} else {
							authStatus = 0;
						}
						String useStatus = "";
						// Codes 0 to 3 each get their own label; any other code leaves useStatus
						// empty, so only the certificate_status prefix appears.
						switch (authStatus) {
						case 0:
							useStatus = "未认证";
							break;
						case 1:
							useStatus = "已认证";
							break;
						case 2:
							useStatus = "认证失败";
							break;
						case 3:
							useStatus = "提交待处理";
							break;
						}
						// getString needs the fragment to be attached to its activity, hence the
						// isAdded guard here and before the toast below.
						if (isAdded()) {
							authStatusText.setText(getString(R.string.certificate_status)
									+ useStatus);
						}

					} else if (isAdded()) {
						Toast.makeText(
								TeacherApplication.getInstance()
										.getBaseContext(),
								getResources().getString(
										R.string.request_data_exception),
								Toast.LENGTH_SHORT).show();
					}
				}
			
				@Override
				public void onError(Call request, Exception e, int code) {
					// Errors are left entirely to the base callback.
					super.onError(request, e, code);

				}
			};
			AccountManager.getInstance().queryUser(
					UserSessionManager.getInstance().getSession(), "",
					TalrorelRole.SELF, responseCallback, null);
		}
		
		//查询机构绑定状态及绑定请求
		if (UserSessionManager.getInstance().getSession() != null && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
			ClassApi2 classApi = new ClassApi2();
			// Fetches the binding status first; its callback decides which institution queries to
			// run, so those nested requests always start after it has answered.
			classApi.getTeacherStatus(new JsonCallback() {

				@Override
				public void onResponse(Object response, int code) {
						JSONObject jsonObject = (JSONObject) response;
						if (jsonObject != null) {
							// On resultCode 0 with a bindStatus object, bindInst and bindAgent are
							// copied into the session; optInt yields 0 for a missing key, which
							// then reads as unbound.
							if (jsonObject.optInt("resultCode")==0) {
								JSONObject jsonResult = jsonObject.optJSONObject("result");
								if(jsonResult!=null){
									JSONObject bindStatu = jsonResult.optJSONObject("bindStatus");
									if(bindStatu!=null){
										int bindInst = bindStatu.optInt("bindInst");
										UserSessionManager.getInstance().setBindInst(bindInst);
										int bindAgent = bindStatu.optInt("bindAgent");
										UserSessionManager.getInstance().setBindAgent(bindAgent);
									}
								}
								
							}
						}
					// Branches on the session value, which is the one just stored on success or
					// the earlier cached one when the response failed or lacked bindStatus.
					// Unbound (0) looks for a pending bind request; any other value loads the
					// bound institution and looks for a pending unbind request.
					if(UserSessionManager.getInstance().getBindInst()==0){
						if (UserSessionManager.getInstance().getSession() != null && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
							TeacherApprovalApi approvalApi= new TeacherApprovalApi();
							approvalApi.getBindRequest(new JsonCallback() {

								@Override
								public void onResponse(Object response, int code) {
									JSONObject jsonObject = (JSONObject) response;
									if (jsonObject != null) {
										if (jsonObject.optInt("resultCode") == 0) {
											JSONObject jsonResult = jsonObject.optJSONObject("result");
											if (jsonResult != null) {
												JSONObject info = jsonResult
														.optJSONObject("info");
												if (info != null) {
													Gson gson = new Gson();
													// A pending bind request is parsed from the info
													// object into InstInfoData with Gson.
													pendingInstInfo = gson
															.fromJson(info.toString(),
																	InstInfoData.class);
												}
											}
											// Same render as in the other callbacks: the red dot
											// and hasPendingBind follow pendingInstInfo, the label
											// shows the bound institution's name or the unbound
											// text, and the bar shows the latest rating. Repeating
											// it in each callback keeps the view matching all
											// three fields whichever callback runs last; the
											// checks skip it once the fragment is detached.
											if (isAdded() && bindDot != null
													&& instNameText != null
													&& ratingBar != null) {
												if (pendingInstInfo != null) {
													bindDot.setVisibility(ImageView.VISIBLE);
													hasPendingBind = true;
												} else {
													bindDot.setVisibility(ImageView.GONE);
													hasPendingBind = false;
												}

												if (boundInstInfo != null) {
													instNameText.setText(boundInstInfo
															.getInsttnmNm());
													instNameText.setTextColor(getResources()
															.getColor(
																	R.color.main_color));
												} else {
													instNameText.setText(R.string.unbind);
													instNameText.setTextColor(getResources()
															.getColor(
																	R.color.edit_text));
												}
												ratingBar.setRating((float) rating);
											}

										} else if (isAdded()) {
											((BaseActivity) getActivity())
													.showMessage(jsonObject
															.optString("resultMsg"));
										}
									}

								}
							});
						}
					}else{
						if (UserSessionManager.getInstance().getSession() != null && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
							TeacherApprovalApi approvalApi= new TeacherApprovalApi();
							// Loads the bound institution; unlike the request callbacks, this one
							// renders only when an info object was parsed.
							approvalApi.getInstInfo(new JsonCallback() {

								@Override
								public void onResponse(Object response, int code) {
									JSONObject jsonObject = (JSONObject) response;
									if (jsonObject != null) {
										if (jsonObject.optInt("resultCode") == 0) {
											JSONObject jsonResult = jsonObject.optJSONObject("result");
											if (jsonResult != null) {
												JSONObject info = jsonResult
														.optJSONObject("info");
												if (info != null) {
													Gson gson = new Gson();
													boundInstInfo = gson
															.fromJson(info.toString(),
																	InstInfoData.class);
													if (isAdded() && bindDot != null
															&& instNameText != null
															&& ratingBar != null) {
														if (pendingInstInfo != null) {
															bindDot.setVisibility(ImageView.VISIBLE);
															hasPendingBind = true;
														} else {
															bindDot.setVisibility(ImageView.GONE);
															hasPendingBind = false;
														}

														if (boundInstInfo != null) {
															instNameText.setText(boundInstInfo
																	.getInsttnmNm());
															instNameText.setTextColor(getResources()
																	.getColor(
																			R.color.main_color));
														} else {
															instNameText.setText(R.string.unbind);
															instNameText.setTextColor(getResources()
																	.getColor(
																			R.color.edit_text));
														}
														ratingBar.setRating((float) rating);
													}
												}
											}
										} else if (isAdded()) {
											((BaseActivity) getActivity())
													.showMessage(jsonObject
															.optString("resultMsg"));
										}
									}
								}
							});
						}
						if (UserSessionManager.getInstance().getSession() != null && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
							TeacherApprovalApi approvalApi= new TeacherApprovalApi();
							// A pending unbind request is also stored in pendingInstInfo, so the
							// red dot and the requestData extra in onClick cover both bind and
							// unbind requests.
							approvalApi.getUnbindRequest(new JsonCallback() {

								@Override
								public void onResponse(Object response, int code) {
									JSONObject jsonObject = (JSONObject) response;
									if (jsonObject != null) {
										if (jsonObject.optInt("resultCode") == 0) {
											JSONObject jsonResult = jsonObject.optJSONObject("result");
											if (jsonResult != null) {
												JSONObject info = jsonResult
														.optJSONObject("info");
												if (info != null) {
													Gson gson = new Gson();
													pendingInstInfo = gson
															.fromJson(info.toString(),
																	InstInfoData.class);
												}
											}
											if (isAdded() && bindDot != null
													&& instNameText != null
													&& ratingBar != null) {
												if (pendingInstInfo != null) {
													bindDot.setVisibility(ImageView.VISIBLE);
													hasPendingBind = true;
												} else {
													bindDot.setVisibility(ImageView.GONE);
													hasPendingBind = false;
												}

												if (boundInstInfo != null) {
													instNameText.setText(boundInstInfo
															.getInsttnmNm());
													instNameText.setTextColor(getResources()
															.getColor(
																	R.color.main_color));
												} else {
													instNameText.setText(R.string.unbind);
													instNameText.setTextColor(getResources()
															.getColor(
																	R.color.edit_text));
												}
												ratingBar.setRating((float) rating);
											}
										} else if (isAdded()) {
											((BaseActivity) getActivity())
													.showMessage(jsonObject
															.optString("resultMsg"));
										}
									}
								}
							});
						}
					}
					
				}
			});
		}


		// 获取账户余额
		
		if (UserSessionManager.getInstance().getSession() != null && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
			TeacherApprovalApi approvalApi= new TeacherApprovalApi();
			// On success, amountBalance is stored and shown through CommonUtils.formatMoney; a
			// missing result resets the field to 0.0 but leaves the text unchanged, and any other
			// resultCode is ignored.
			approvalApi.queryActBalance(new JsonCallback() {
	
				@Override
				public void onResponse(Object response, int code) {
					JSONObject jsonObject = (JSONObject) response;
					if (jsonObject != null) {
						if (jsonObject.optInt("resultCode") == 0) {
							JSONObject jsonResult = jsonObject
									.optJSONObject("result");
							if (jsonResult != null) {
								balance = jsonResult.optDouble("amountBalance");
								balanceText.setText(CommonUtils.formatMoney(balance));
							} else {
								balance = 0.0;
							}
						}
					}
				}
			});
		}

		// 获取评分
		if (UserSessionManager.getInstance().getSession() != null && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
			TeacherApprovalApi approvalApi= new TeacherApprovalApi();
			approvalApi.getRating(new JsonCallback() {
				@Override
				public void onResponse(Object response, int code) {
					JSONObject jsonObject=(JSONObject)response;
					if(jsonObject!=null){
						if(jsonObject.optInt("resultCode")==0){
							JSONObject jsonResult=jsonObject.optJSONObject("result");
							if(jsonResult!=null){
								// isNull is true both for a JSON null and for a missing key, so
								// either gives 0.0. Otherwise the value is read as text and parsed
								// by BigDecimal, which throws NumberFormatException on non-numeric
								// text; "4.5" becomes 4.5 and the bar shows four and a half stars.
								if (!(jsonResult.isNull("rating"))) {
									BigDecimal b =new BigDecimal(jsonResult.optString("rating")); 
									rating =b.doubleValue();
								} else {
									rating = 0.0;
								}
							}
							// Renders again with the new rating, even when result was null and
							// rating kept its earlier value.
							if (isAdded() && bindDot != null
									&& instNameText != null && ratingBar != null) {
								if (pendingInstInfo != null) {
									bindDot.setVisibility(ImageView.VISIBLE);
									hasPendingBind = true;
								} else {
									bindDot.setVisibility(ImageView.GONE);
									hasPendingBind = false;
								}

								if (boundInstInfo != null) {
									instNameText.setText(boundInstInfo.getInsttnmNm());
									instNameText.setTextColor(getResources().getColor(R.color.main_color));
								} else {
									instNameText.setText(R.string.unbind);
									instNameText.setTextColor(getResources().getColor(
											R.color.edit_text));
								}
								ratingBar.setRating((float) rating);
							}
						
						}else if (isAdded()) {
							((BaseActivity) getActivity()).showMessage(jsonObject.optString("resultMsg"));
						}
					}
				}
			});
		}
	}

	/**
	 * Ends the page-timing span opened in onResume under the same page name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 页面统计
		TCAgent.onPageEnd(getActivity(), getString(R.string.me_page));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Sets the support Fragment's private mChildFragmentManager field to null through
		// reflection, so that field must exist under this exact name; if the lookup or access
		// fails, the exception is rethrown unchecked from onDetach.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);

			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_user_detail:
			// Forwards nickname and authStatus as of the last teacher query; before it answers
			// they are "" and 0.
			Intent intentProfile = new Intent(getActivity(),
					ProfileActivity.class);
			intentProfile.putExtra("title",nickname);
			intentProfile.putExtra("authstatus", authStatus);
			startActivity(intentProfile);
			break;
		case R.id.ll_balance:
			Intent intentIncome = new Intent(getActivity(),
					UserIncomeActivity.class);
			// The balance is passed under the key point.
			intentIncome.putExtra("point", balance);
			startActivity(intentIncome);
			break;

		case R.id.ll_rating:
			Intent intentRating = new Intent(getActivity(),
					UserRatingActivity.class);
			// The rating is passed under the key level.
			intentRating.putExtra("level", rating);
			startActivity(intentRating);
			break;

		case R.id.ll_class_cmmt:
			// 跳转到课程评论列表
			Intent intentClassPraise = new Intent(getActivity(),
					UserClassPraiseActivity.class);
			startActivity(intentClassPraise);
			break;
		// Does nothing until a pending request or a bound institution is known. A pending request
		// takes precedence and is sent as JSON under requestData; otherwise the bound institution
		// goes under instInfo only when the session's bindInst is 1, and for other values the
		// screen opens with no extra.
		case R.id.ll_inst_bind:
			//判断是否有请求或机构

				if (pendingInstInfo != null || boundInstInfo != null) {
					Intent intentInst = new Intent();
					Gson gson = new Gson();
					intentInst.setClass(getActivity(), InstitutionActivity.class);
					if (hasPendingBind) {
						// 点击带小红点的机构栏，表示已申请绑定，传递申请数据
						intentInst.putExtra("requestData",
								gson.toJson(pendingInstInfo));
					} else {
						if (UserSessionManager.getInstance().getBindInst() == 1) {
							intentInst.putExtra("instInfo",
									gson.toJson(boundInstInfo));
						}
					}
					startActivity(intentInst);
				}
			break;

		case R.id.ll_advice:
			startActivity(new Intent(getActivity(),
					UserAdviceActivity.class));
			break;
		case R.id.ll_auth: 
			// Codes 1 (certified) and 3 (submitted, awaiting review) only show a toast; every
			// other code, including 0 and 2, opens CertificateActivity.
			if (authStatus ==1) {
				Toast.makeText(TeacherApplication.getInstance(),
						"尊敬的用户，您已认证成功！", Toast.LENGTH_SHORT).show();
			} else if (authStatus == 3) {
				Toast.makeText(TeacherApplication.getInstance(),
						"尊敬的用户，您的审批意见提交成功，请您耐心等待!", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(new Intent(getActivity(),
						CertificateActivity.class));
			}
			break;
		case R.id.ll_setting:
			startActivity(new Intent(getActivity(),
					SettingsActivity.class));
			break;
		// Logs a share-click event, then opens a share panel for four platforms with the same
		// title and text, a target page and an image built from the activity.
		case R.id.ll_share:
			//统计分享按钮点击
			TCAgent.onEvent(getActivity(), getString(R.string.me_page_btnShare_click));
			//设置分享的平台与内容
			SHARE_MEDIA[] share_media ={SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE};
			f image = new f(getActivity());
			new ShareAction(getActivity())
			.setDisplayList(share_media)
			.withText("想学就学教师下载链接")
			.withTitle("想学就学教师下载链接")
			.withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.talrorel.teacher")
			.withMedia(image)
			.open();
			break;
		}
	}

}

/*
 * Android application class that sets up the RongIM chat SDK, the image loader, TCAgent analytics
 * and a cache manager when the process starts, and also serves the SDK as its source of user and
 * group info, its click handler and its location picker. onCreate stores the instance and context
 * in static fields that back the static accessors, so those accessors return null before it runs.
 * User and group lookups answer at once from the local DAO, then start an AsyncTask that fetches
 * the server detail and writes it back to the DAO, so later lookups see the updated row.
 * Activities passed to addActivity are finished by exit and finishActivity. The location callback
 * given to onStartLocation is kept in a field and read back through getLastLocationCallback.
 */
package com.talrorel.teacher.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.account.LoginActivity;
import com.talrorel.teacher.camera.NewCameraInputProviders;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessageProvider;
import com.talrorel.teacher.home.course.rongmessage.MaterialPluginProvider;
import com.talrorel.teacher.home.course.rongmessage.SimplePluginProvider;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.user.TeacherInfoActivity;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.UserInfoUtils;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.database.ClassDao;
import com.talrorel.teacher.vender.database.UserDao;
import com.talrorel.teacher.vender.image.ImagePagerActivity;
import com.talrorel.teacher.vender.map.LocationActivity;
import com.talrorel.teacher.vender.model.ClassBean;
import com.talrorel.teacher.vender.model.UserBean;
import com.talrorel.teacher.vender.user.StudentInfoActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.ConversationBehaviorListener;
import io.rong.imkit.RongIM.GroupInfoProvider;
import io.rong.imkit.RongIM.LocationProvider;
import io.rong.imkit.RongIM.LocationProvider.LocationCallback;
import io.rong.imkit.RongIM.UserInfoProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherApplication extends Application implements UserInfoProvider, GroupInfoProvider, ConversationBehaviorListener, LocationProvider {

	/**
	 * Set to the application itself in onCreate. Returned by getContext and passed to exit by
	 * exitApp.
	 */
	private static Context gContext;

	/**
	 * Null until onCreate runs. getInstanceTypeface and exitApp dereference it, so they need
	 * onCreate to have run first.
	 */
	private static TeacherApplication mInstance = null;

	public boolean m_bKeyRight = true;

	/**
	 * Holds strong references to every activity passed to addActivity. finishActivity finishes a
	 * matching entry but does not remove it from this list.
	 */
	private List<Activity> list = new ArrayList<Activity>();

	// status info
	private static String userId = "";

	/**
	 * Reads a static field, so every caller sees the same id. It is the empty string until
	 * setUserId is called.
	 */
	public String getCurrentUserId() {
		return userId;
	}

	/**
	 * The parameter shadows the static field, which is why the assignment is qualified with the
	 * class name.
	 */
	public void setUserId(String userId) {
		TeacherApplication.userId = userId;
	}

	public void onCreate() {

		super.onCreate();
		mInstance = this;
		gContext = this;
		// The SDK is initialised before any provider is registered and before
		// RongContext.getInstance is used below.
		RongIM.init(this);
		// Providers are registered only when the current process has the package name as its
		// process name. getCurProcessName returns null when no process matches, and calling equals
		// on the literal turns that case into false instead of throwing.
		if ("com.talrorel.teacher".equals(getCurProcessName(getApplicationContext()))) {
			// The second argument, true, turns on the SDK's caching of the info these providers
			// return.
			RongIM.setUserInfoProvider(this, true);
            RongIM.setGroupInfoProvider(this, true);
            RongIM.setConversationBehaviorListener(this);
			RongIM.setLocationProvider(this);
		}

		// Private, discussion and customer-service chats get image, camera and location inputs.
		// Groups reuse these same three instances and add the material and simple plugins.
		InputProvider.ExtendProvider[] provider = {
		new ImageInputProvider(RongContext.getInstance()),//图片
		new NewCameraInputProviders(RongContext.getInstance()),//照相机
						new LocationInputProvider(RongContext.getInstance()),//地理位置
		};
		RongIM.getInstance().resetInputExtensionProvider(ConversationType.PRIVATE, provider);//会话类型为私聊
		RongIM.getInstance().resetInputExtensionProvider(ConversationType.DISCUSSION, provider);//会话类型为讨论组
		InputProvider.ExtendProvider[] groupProvider = { provider[0], provider[1], provider[2],
				new MaterialPluginProvider(RongContext.getInstance()), new SimplePluginProvider(RongContext.getInstance()) };
		RongIM.getInstance().resetInputExtensionProvider(ConversationType.GROUP, groupProvider);//会话类型为群组
		// The custom message type is registered together with the template that renders it in
		// conversations.
		RongIM.registerMessageType(CustomerMessage.class);
		RongIM.getInstance().registerMessageTemplate(new CustomerMessageProvider());
		RongIM.getInstance().resetInputExtensionProvider(ConversationType.CUSTOMER_SERVICE, provider);

		// Any stored value other than "normal" selects setBaseUrl(true). A missing value (null) or
		// "normal" selects false.
		String url = UserInfoUtils.getPreferencesData(getApplicationContext(), "url");
		if (url != null && !url.equals("normal")) {
			Constant.setBaseUrl(true);
		} else {
			Constant.setBaseUrl(false);
		}

		// RGB_565 takes 2 bytes per pixel instead of 4. default_avatar is shown while an image
		// loads, when the URI is empty and when loading fails.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).build();

		// Cached images are capped at 480x800. The weak memory cache is limited to 2*1024*1024 =
		// 2,097,152 bytes, and the disk cache to 50 MB and 1000 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, null)
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)// 缓存到文件的最大容量
				.discCacheFileCount(1000)// 文件数量
				.defaultDisplayImageOptions(defaultOptions).build(); // 默认参数
		ImageLoader.getInstance().init(config);

		// Analytics logging is switched off, and uncaught exceptions are reported through the
		// agent.
		TCAgent.init(this);
		TCAgent.LOG_ON = false;// 关闭TCAgent的log
		TCAgent.setReportUncaughtExceptions(true);// 设置Agent捕获和报告异常

		TeacherCacheManager.getInstance().init(this);
	}

	/**
	 * Loaded lazily by getInstanceTypeface and shared by all callers once created.
	 */
	public static Typeface typeface;

	/** 获取自定义字体 */
	public static Typeface getInstanceTypeface() {
		// The font asset is read only on the first call, and the same Typeface is returned after
		// that. This needs onCreate to have run, because the assets are reached through
		// getInstance.
		if (typeface == null) {
			AssetManager mgr = TeacherApplication.getInstance().getAssets();
			typeface = Typeface.createFromAsset(mgr, "fonts/HYXIZYJF.ttf");
		}
		return typeface;
	}
	

	/** 单例 */
	public static TeacherApplication getInstance() {
		return mInstance;
	}

	/**
	 * Returns the same object as getInstance.
	 */
	public static TeacherApplication getApplication() {
		return mInstance;
	}

	/** 退出应用 */
	public static void exitApp() {
		mInstance.exit(gContext);
	}

	/** 登录失效, 回到登录页 */
	public void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK is needed to start an activity from the application context. CLEAR_TASK removes
		// the activities already in the task, so the login screen is left as the only one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/** 添加Activity */
	public void addActivity(Activity activity) {
		list.add(activity);
	}

	/** 退出方法 */
	public void exit(Context context) {
		// Every registered activity is finished first, then System.exit(0) ends the whole process.
		for (Activity activity : list) {
			activity.finish();
		}
		System.exit(0);
	}

	/** 获取Context */
	public Context getApplicationContext() {
		return super.getApplicationContext();
	}

	/** 获取Context */
	public static Context getContext() {
		return gContext;
	}

	/**
	 * Returns the installed package's versionName, or null if looking up the package throws
	 * NameNotFoundException.
	 */
	public String getVersionName() {

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 关闭指定的Activity
	 * 
	 * @param activity
	 */
	public void finishActivity(Activity activity) {
		// Matches by reference. An activity added twice has finish called once per entry.
		for (Activity aty : list) {
			if (activity == aty) {
				activity.finish();
			}
		}
	}

	/*** 获得当前进程的名字 */
	public static String getCurProcessName(Context context) {

		// Compares this process's pid with each running app process and returns the first matching
		// name, or null if none matches.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	/**
	 * Shared by all lookups. Each new lookup overwrites it with the latest task, and it is only a
	 * reference to the task.
	 */
	private static AsyncTask<String, String, Map<String, Object>> task;

	@Override
	public Group getGroupInfo(final String groupid) {
		Log.e("", "groupid--->" + groupid);

		// A null id returns null and starts no request.
		if (groupid != null) {

			Group groupInfo = null;
			// The local row decides what this call returns. The network fetch below only changes
			// what later calls see.
			ClassBean x = ClassDao.queryById(groupid);
			if (x != null) {
				// The Group is built from the cached id, name and avatar string, which Uri.parse
				// turns into the portrait URI.
				groupInfo = new Group(x.getId(), x.getName(), Uri.parse(x.getAvatar()));
				// Runs in the background and requests internetclass/detail with the group id. On
				// success it saves title, logoPhotoLocalThumb and id into ClassDao.
				task = new AsyncTask<String, String, Map<String, Object>>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Map<String, Object> doInBackground(String... params) {
						Map<String, Object> result;
						Map<String, Object> requestParams = new HashMap<String, Object>();
						requestParams.put("id", groupid);
						try {
							result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "internetclass/detail", 1,
									requestParams, null);
						} catch (JsonTransformException e) {
							// A JsonTransformException message is turned into a result map, so
							// onPostExecute checks its errorCode in the same way.
							result = ErrorToastUtils.errorString2map(e.getMessage());
						}
						return result;
					}

					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						// Prefixing "" turns any value into a string: Integer 0 and String "0"
						// both match, while a missing code becomes "null" and fails the check.
						if ("0".equals("" + result.get("errorCode"))) {
							Map<String, Object> json_result = (Map<String, Object>) result.get("results");
							Log.e("", "title--->" + json_result.get("title"));
							try {
								ClassBean ca = new ClassBean();
								ca.setAvatar("" + json_result.get("logoPhotoLocalThumb"));
								ca.setName("" + json_result.get("title"));
								ca.setId("" + json_result.get("id"));
								// Any exception while building or saving the row is swallowed, and
								// ClassDao stays unchanged.
								ClassDao.addOrUpdate(ca);
							} catch (Exception e) {
							}

						}

					}

				};
				task.execute("");
			} else {
				// With no local row this call returns null. The same fetch stores the group, so a
				// later lookup for this id can build a Group.
				task = new AsyncTask<String, String, Map<String, Object>>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Map<String, Object> doInBackground(String... params) {
						Map<String, Object> result;
						Map<String, Object> requestParams = new HashMap<String, Object>();
						requestParams.put("id", groupid);
						try {
							result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "internetclass/detail", 1,
									requestParams, null);
						} catch (JsonTransformException e) {
							result = ErrorToastUtils.errorString2map(e.getMessage());
						}
						return result;
					}

					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						if ("0".equals("" + result.get("errorCode"))) {
							Map<String, Object> json_result = (Map<String, Object>) result.get("results");
							Log.e("", "title--->" + json_result.get("title"));
							try {
								ClassBean ca = new ClassBean();
								ca.setAvatar("" + json_result.get("logoPhotoLocalThumb"));
								ca.setName("" + json_result.get("title"));
								ca.setId("" + json_result.get("id"));
								ClassDao.addOrUpdate(ca);
							} catch (Exception e) {
							}

						}

					}

				};
				task.execute("");
			}

			return groupInfo;

		} else {
			return null;
		}
	}

	@Override
	public UserInfo getUserInfo(final String userId) {

		UserInfo userinfo = null;
		if (userId != null) {

			// Works like getGroupInfo: the local UserBean decides the answer now, and user/detail
			// refreshes UserDao in the background.
			UserBean x = UserDao.queryById(userId);
			if (x != null) {
				userinfo = new UserInfo(x.getId(), x.getName(), Uri.parse(x.getAvatar()));
				task = new AsyncTask<String, String, Map<String, Object>>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Map<String, Object> doInBackground(String... params) {
						Map<String, Object> result;
						Map<String, Object> requestParams = new HashMap<String, Object>();
						requestParams.put("id", userId);
						try {
							result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/detail", 1,
									requestParams, null);
						} catch (JsonTransformException e) {
							result = ErrorToastUtils.errorString2map(e.getMessage());
						}
						return result;
					}

					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						if ("0".equals("" + result.get("errorCode"))) {
							Map<String, Object> json_result = (Map<String, Object>) result.get("results");
							try {
								UserBean user = new UserBean();
								user.setAvatar("" + json_result.get("avatarLocalThumb"));
								user.setName("" + json_result.get("nicknameLocal"));
								user.setId("" + json_result.get("id"));
								// A genre that is not numeric makes parseInt throw. That is caught
								// below, so the user is not saved.
								user.setGenre(Integer.parseInt("" + json_result.get("genre")));
								UserDao.addOrUpdate(user);
							} catch (Exception e) {
							}

						}

					}

				};
				task.execute("");

			} else

			{
				// With no cached user the method returns null. The fetched user is stored for
				// later lookups.
				task = new AsyncTask<String, String, Map<String, Object>>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Map<String, Object> doInBackground(String... params) {
						Map<String, Object> result;
						Map<String, Object> requestParams = new HashMap<String, Object>();
						requestParams.put("id", userId);
						try {
							result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "user/detail", 1,
									requestParams, null);
						} catch (JsonTransformException e) {
							result = ErrorToastUtils.errorString2map(e.getMessage());
						}
						return result;
					}

					@Override
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						if ("0".equals("" + result.get("errorCode"))) {
							Map<String, Object> json_result = (Map<String, Object>) result.get("results");
							try {
								UserBean user = new UserBean();
								user.setAvatar("" + json_result.get("avatarLocalThumb"));
								user.setName("" + json_result.get("nicknameLocal"));
								user.setId("" + json_result.get("id"));
								user.setGenre(Integer.parseInt("" + json_result.get("genre")));
								UserDao.addOrUpdate(user);
							} catch (Exception e) {
							}

						}

					}

				};
				task.execute("");
			}

		}

		return userinfo;
	}

	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		// A location message opens LocationActivity with the message content as the "location"
		// extra.
		if (message.getContent() instanceof LocationMessage) {
			Intent intent = new Intent(context, LocationActivity.class);
			intent.putExtra("location", message.getContent());
			context.startActivity(intent);
		} else if (message.getContent() instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) message.getContent();
			Intent intent = new Intent(context, ImagePagerActivity.class);
			Uri temUri = imageMessage.getRemoteUri();
			// Only the remote URI is passed: a one-element array shown from index 0. An image still
			// uploading has none yet and opens nothing.
			if (temUri != null) {
				String[] strings = { temUri.toString() };
				intent.putExtra("image_urls", strings);
				intent.putExtra("image_index", 0);
				context.startActivity(intent);
			}
		}

		// Returning false leaves the click to the SDK's default handling as well.
		return false;
	}

	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {
		return false;
	}

	@Override
	public boolean onUserPortraitClick(Context context, ConversationType conversationType, UserInfo userInfo) {

		// When the user is not in UserDao, tapping the portrait opens nothing.
		UserBean user = UserDao.queryById(userInfo.getUserId());
		if (user == null) {

		} else {
			// genre 11 opens the student page, anything else the teacher page
			if (user.getGenre() == 11) {
				Intent intent = new Intent(context, StudentInfoActivity.class);
				// Both pages receive the chat user id as the "id" extra.
				intent.putExtra("id", userInfo.getUserId());
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, TeacherInfoActivity.class);
				intent.putExtra("id", userInfo.getUserId());
				context.startActivity(intent);
			}
		}

		return false;
	}

	@Override
	public boolean onUserPortraitLongClick(Context context, ConversationType conversationType, UserInfo userInfo) {
		return false;

	}

	@Override
	public boolean onMessageLinkClick(Context context, String s) {

		return false;

	}

	@Override
	public void onStartLocation(Context context, LocationCallback locationCallback) {
		// getInstance is this same application object, so the callback is stored in
		// mLastLocationCallback for later retrieval.
		getInstance().setLastLocationCallback(locationCallback);
		Intent intent = new Intent(context, LocationActivity.class);
		// NEW_TASK lets the activity start even when the given context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Holds the callback from the most recent onStartLocation call. A newer call replaces it.
	 */
	private LocationCallback mLastLocationCallback;

	public LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public void setLastLocationCallback(LocationCallback lastLocationCallback) {
		mLastLocationCallback = lastLocationCallback;
	}
}

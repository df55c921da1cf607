/*
 * Holds one process-wide store for app settings, network reachability and area data. init must run
 * first: it keeps the context, opens a private SharedPreferences file named after the package, and
 * obtains the AreaDbHelper, and every preference and area method reads one of these fields.
 * Connectivity changes recompute reachability from the active network and store it as a
 * "true"/"false" string; login flags, account and password are kept as strings too. cityAreaInfo
 * downloads the area list through the signed HTTP client and saves it with AreaDbHelper, where
 * selectArea and selectList later read it. Push registration calls go straight to XGPushManager.
 */
package com.talrorel.teacher.talrorel.common.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.common.AreaDbHelper;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.bean.Province;
import com.talrorel.teacher.talrorel.common.network.talrorel.CommonHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线程安全的单例模式
 *
 */
public class TeacherCacheManager {

	/**
	 * 使用静态内部类实现线程安全的单例模式
	 */
	private static class ChannelCacheManagerHolder {
		static TeacherCacheManager instance = new TeacherCacheManager();
	}
	/**
	 * Protected rather than private, so the class can be subclassed; app code should call
	 * getInstance so that it shares the one holder instance.
	 */
	protected TeacherCacheManager() {

	}

	public static TeacherCacheManager getInstance() {
		return ChannelCacheManagerHolder.instance;
	}

	/**
	 * Network type seen at the last CONNECTED update; -1 until then. It is used only to log when
	 * the type changes, and a disconnect does not reset it, so reconnecting on the same type logs
	 * nothing.
	 */
	private int mLastNetworkType = -1;

    private Map<String, String> cityCode;

    private Resources mR;
    private Context mContext;

    /**
     * Must run before any method that touches mAppSP or areaDBHelper, because both stay null until
     * this point. Calling it again replaces the context and reopens the same preferences file.
     */
    public void init(Context context){

         this.mContext=context;
        this.mAppSP=mContext.getSharedPreferences(
                mContext.getPackageName(),Context.MODE_PRIVATE);

        areaDBHelper=AreaDbHelper.getInstance(mContext);
    }
    /**
     * Reports only whether init has stored a context.
     */
    public boolean isInit(){
        return mContext!=null;
    }

    /**
     * Both arguments are ignored; reachability is always recomputed from the current active
     * network.
     */
    public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity){
        updateNetworkReachability();
    }

    /**
     * Stores "false" when there is no active network or it is DISCONNECTED, and "true" when it is
     * CONNECTED. Any other state, such as CONNECTING, also stores "false" because re starts as
     * "false". Example: a switch from Wi-Fi to mobile data gives CONNECTED with a new type, so a
     * change is logged, "true" is stored and the new type is remembered.
     */
    public void updateNetworkReachability() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo eventInfo = cm.getActiveNetworkInfo();
        String re = "false";

        if ((eventInfo == null) || (eventInfo.getState() == NetworkInfo.State.DISCONNECTED)){
            Log.e("Channel Agent", "No connectivity: setting network unreachable");
            re = "false";
        }
        else if (eventInfo.getState() == NetworkInfo.State.CONNECTED){
            // if wifi_only is checked, network not connected state and wifi not enable state both return false
            boolean wifiOnly = false;

            if (wifiOnly) {
                if (eventInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    re = "true";
                else{
                    re = "false";
                    Log.e("Channel Agent", "Wifi-only mode, setting network not reachable");
                }
            }
            else {
                int curtype = eventInfo.getType();
                if(curtype != mLastNetworkType){
                    Log.e("Channel Agent", "Connectivity has changed.");
                }
                re = "true";
                mLastNetworkType = curtype;
            }
        }

        // apply() writes to disk asynchronously but updates the in-memory value at once, so an
        // immediate getNetworkReachability already sees the new value.
        mAppSP.edit().putString("pref_network_key", re).apply();
    }
    /**
     * Returns "true" if nothing has been stored yet, so callers treat the network as reachable
     * before the first check.
     */
    public String getNetworkReachability() {
        return mAppSP.getString("pref_network_key", "true");
    }

    /**
     * Flags are stored as the strings "true"/"false", so callers must compare strings. This one
     * defaults to "false", while getIsRememberPsw defaults to "true".
     */
    public String getIsFirstLoginSucc(){
        return mAppSP.getString("key_is_first_login", "false");
    }
    public void updateIsFirstLoginSucc(String b) {
        mAppSP.edit().putString("key_is_first_login", b).apply();
    }

    public String getIsRememberPsw(){
        return mAppSP.getString("key_auto_login", "true");
    }
    public void updateIsRememberPsw(String b) {
        mAppSP.edit().putString("key_auto_login", b).apply();
    }

    /**
     * Returns the empty string when no account has been saved; getPassword behaves the same way.
     */
    public String getAccount(){
        return mAppSP.getString("key_account", "");
    }
    public void updateAccount(String account) {
        mAppSP.edit().putString("key_account", account).apply();
    }

    public String getPassword(){
        return mAppSP.getString("key_password", "");
    }
    public void updatePassword(String password) {
        mAppSP.edit().putString("key_password", password).apply();
    }
    /**
     * 开始信鸽推送服务
     * @param account 用户ID
     * @param callback 回调函数
     */
    public void startXGService(String account, XGIOperateCallback callback){
        // Uses the application object rather than mContext, so this works even if init has not
        // run; the outcome of registration arrives through callback.
        XGPushManager.registerPush(TeacherApplication.getApplication(), account, callback);
    }

    /**
     * 关闭信鸽推送服务
     */
    public void stopXGService(){
        // Also uses the application object and does not depend on init.
        XGPushManager.unregisterPush(TeacherApplication.getApplication());
    }



    public void updateNetworkVersion(int version) {
        mAppSP.edit().putInt("key_networkversion", version).apply();
    }

    /**
     * Returns 0 when no version has been stored yet.
     */
    public int getNetworkVersion() {
        return mAppSP.getInt("key_networkversion", 0);
    }

    /**
     * Public and null until init runs; other classes may read or write it directly.
     */
    public SharedPreferences mAppSP;

    /**
     * Null until init; selectArea, selectList and cityAreaInfo all dereference it.
     */
    public AreaDbHelper areaDBHelper = null;

    /**
     * Passes the helper into its own lookup. The result is whatever the database holds for uuid,
     * which cityAreaInfo fills in.
     */
    public Province selectArea(String uuid){
        return areaDBHelper.selectData(areaDBHelper,uuid);
    }

    public List<Province> selectList(){
        return areaDBHelper.selectList(areaDBHelper);
    }

    /**
     * Sends an asynchronous request and returns at once. The database is updated later, on
     * success, so a selectList right after this call may still see old data. Failures are only
     * logged.
     */
    public void cityAreaInfo(){
        CommonHttpClient client = new CommonHttpClient();
        client.getAreaList(new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only HTTP 200 with resultCode 0 is stored. optInt returns 0 when resultCode is
                // absent, so a response without that field is also accepted.
                if (statusCode == 200) {
                    Gson gson = new Gson();

                    int resultCode = response.optInt("resultCode");
                    if (resultCode == 0) {
                        JSONObject result = response.optJSONObject("result");
                        if (result != null) {
                            JSONArray areaList = result.optJSONArray("areaList");
                            if (areaList != null){
                                // Gson maps each element of areaList to a Province. An empty array
                                // leaves the database untouched because the insert is skipped.
                                List<Province> province = gson.fromJson(areaList.toString(), new TypeToken<List<Province>>(){}.getType());
                                if(province.size()>0){
                                    AreaDbHelper.insert(areaDBHelper,province);
                                }
                            }


                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.e("Channel Agent", "----->onFailure" + responseString.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Channel Agent", "----->onFailure" + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("Channel Agent", "----->onFailure" + statusCode);
            }
        });
    }

    ArrayList<ArrayList<String>> provinceCity;
    private ArrayList<String> cityProvince;
}

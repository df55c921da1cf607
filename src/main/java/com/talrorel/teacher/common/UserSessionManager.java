/*
 * Holds the logged-in teacher's session and profile, caches them in memory and persists them in a
 * private shared-preferences file as Base64 strings of Java-serialized objects. The getters load
 * lazily from preferences on first access, the setters write through at once with commit, and a
 * null argument removes the stored key; these four methods are synchronized on the instance. The
 * single instance lives in Holder. Area names are resolved from a local area database, which
 * fetchAreaList fills from a remote area list. The class also registers push for a user id and
 * sizes a ListView so it fits all its rows.
 */
package com.talrorel.teacher.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.common.response.Session;
import com.talrorel.api.common.response.Teacher;
import com.talrorel.teacher.common.api.CityApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.bean.Province;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import okhttp3.Call;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class UserSessionManager {

    public AreaDbHelper areaDbHelper = null;

    public SharedPreferences sessionPrefs;
    /**
     * Private file named session_data holding the keys session and teacher, each a Base64 string
     * of a serialized object.
     */
    private SharedPreferences sessionDataPrefs;

    /**
     * In-memory caches; null means not yet loaded or cleared, so the getters retry loading from
     * preferences on every call while nothing usable is stored.
     */
    private Session session;
    private Teacher teacher;
    private int bindInst;
    @Setter private int bindAgent;

    @Getter @Setter private String strWaterMark;

    public static UserSessionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Public, yet callers here use Holder.INSTANCE; another instance would share the same
     * preference files but keep its own in-memory caches.
     */
    public UserSessionManager() {
        sessionPrefs = PreferenceManager.getDefaultSharedPreferences(TeacherApplication.getInstance().getApplicationContext());
        sessionDataPrefs = TeacherApplication.getInstance().getApplicationContext().getSharedPreferences("session_data",
                Context.MODE_PRIVATE);
        areaDbHelper = AreaDbHelper.getInstance(TeacherApplication.getInstance().getApplicationContext());
    }

    public int getBindInst() {
        return bindInst;
    }

    public void setBindInst(int bindInst) {
        this.bindInst = bindInst;
    }

    /**
     * Holder idiom: the instance is built when Holder is first touched, and JVM class
     * initialisation makes that thread-safe.
     */
    static final class Holder {
        static UserSessionManager INSTANCE = new UserSessionManager();
    }

    /**
     * Registers this device for push under the given user id; the outcome is only logged, so
     * callers get no signal of success or failure.
     */
    public void startXGService(String userid) {
        // 启动信鸽推送服务,注册
        XGPushManager.registerPush(TeacherApplication.getInstance().getApplicationContext(),userid,new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                android.util.Log.e("teacher", "start xg service success");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                android.util.Log.e("teacher", "start xg service failed");
            }
        });
    }

    /**
     * If nothing is stored or loading fails, teacher stays null and the next call tries again.
     */
    public synchronized Teacher getTeacher() {
        if(teacher == null) {
            teacher = loadTeacher();
        }
        return teacher;
    }

    // 本方法存在耗时操作
    public synchronized void setTeacherUserInfo(Teacher teacher) {
        this.teacher = teacher;

        SharedPreferences.Editor editor = sessionDataPrefs.edit();
        if(teacher == null) {
            Log.e(this.getClass().getSimpleName(), "" + editor.remove("teacher").commit());
        } else {
            ObjectOutputStream objectOutputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                // Teacher must be Serializable; NotSerializableException is an IOException, so it
                // is caught and the earlier stored string stays in place.
                objectOutputStream.writeObject(teacher);

                editor.putString("teacher", new String(Base64.encodeBase64(byteArrayOutputStream.toByteArray())));
                // commit writes to disk synchronously on the calling thread, which is why this
                // method can take time.
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (objectOutputStream != null) {
                        objectOutputStream.close();
                    }
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized Session getSession() {
        if(session == null) {
            session = loadSession();
        }
        return session;
    }

    // 本方法存在耗时操作
    public synchronized void setSession(Session session) {
        this.session = session;

        SharedPreferences.Editor editor = sessionDataPrefs.edit();
        if(session == null) {
            Log.e(this.getClass().getSimpleName(), "" + editor.remove("session").commit());
        } else {
            ObjectOutputStream objectOutputStream = null;
            ByteArrayOutputStream byteArrayOutputStream = null;

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(session);

                editor.putString("session", new String(Base64.encodeBase64(byteArrayOutputStream.toByteArray())));
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (objectOutputStream != null) {
                        objectOutputStream.close();
                    }
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.i("ok","存储成功");
        }
    }

    private Province loadProvince(String areaId) {
        return AreaDbHelper.queryProvince(areaDbHelper,areaId);
    }

    /**
     * Example: a level-2 record with an empty city and abbreviation X gives X; a level-1 record
     * gives its abbreviation whatever its city holds.
     */
    public String getCityName(int areaId) {
        Province province = loadProvince( String.valueOf(areaId));
        String sCityName;

        // Level 1 shows the province abbreviation. Other levels show the city, or the abbreviation
        // when the city is null or empty.
        if(province.getGgrphyLvl() == 1){
            sCityName = province.getPrvncAbbr();
        }else {
            sCityName = province.getCity();
            if (sCityName == null || sCityName.length() <= 0)
                sCityName = province.getPrvncAbbr();
        }
        // Guarantees a non-null result: when both the city and the abbreviation are missing,
        // callers get the empty string.
        if (sCityName == null || sCityName.length() <= 0)
            sCityName = "";

        return sCityName;
    }

    /**
     * Builds a space-separated name from the record's geographic level: level 1 gives the
     * province, level 2 adds the city when present, level 3 adds the city and also the abbr field
     * when present, and any other level gives the province abbreviation. Example: level 2 with
     * province P and city C gives "P C". Missing results become the empty string.
     */
    public String getProvinceName(int areaId) {
        Province province = loadProvince( String.valueOf(areaId));
        String sProvinceName;
        if(province.getGgrphyLvl() == 1){
            sProvinceName = province.getPrvnc();
        }else if (province.getGgrphyLvl() == 2){
            if (!TextUtils.isEmpty(province.getCity())) {
                sProvinceName = province.getPrvnc() + " " + province.getCity();
            } else {
                sProvinceName = province.getPrvnc();
            }
        }else if(province.getGgrphyLvl() == 3){
            if (!TextUtils.isEmpty(province.getAbbr())) {
                sProvinceName = province.getPrvnc() + " " +province.getCity()+ " " +province.getAbbr();
            } else {
                sProvinceName = province.getPrvnc() + " " +province.getCity();
            }
        }
        else {
            sProvinceName = province.getPrvncAbbr();
        }
        if (sProvinceName == null || sProvinceName.length() <= 0)
            sProvinceName = "";

        return sProvinceName;
    }

    /**
     * Downloads the area list and stores it in the local area database; nothing is written unless
     * resultCode is 0 and result.areaList is present and non-empty, and errors are ignored, so
     * callers cannot tell whether it worked.
     */
    public void fetchAreaList(){
        CityApi api = new CityApi();
        api.getAreaList(new JsonCallback(){
            @Override
            public void onResponse(Object response, int id) {
                JSONObject json;
                json = (JSONObject) response;
                if (json == null)
                    return;
                Gson gson = new Gson();
                switch (json.optInt("resultCode")) {
                    case 0:
                        JSONObject jsResult = json.optJSONObject("result");
                        if (jsResult == null)
                            break;
                        JSONArray result = jsResult.optJSONArray("areaList");
                        if (result == null)
                            break;
                        // Gson maps each array element to a Province through the TypeToken, which
                        // keeps the generic List<Province> type at runtime.
                        List<Province> areaList = gson.fromJson(result.toString(),
                                new TypeToken<List<Province>>() {
                                }.getType());
                        if (areaList.size() > 0) {
                            AreaDbHelper.insertProvinces(areaDbHelper,areaList);
                        }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    /**
     * 动态设置listview的高度
     */
    public  void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as convertView makes the adapter build a fresh view for each row; it is
            // used only for measuring.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider term at zero for an empty adapter, where count - 1 would be
        // -1.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Reverses setSession: reads the Base64 string, decodes it and deserializes a Session. Returns
     * null when the key is missing or blank, and also when decoding or deserialization throws,
     * because those exceptions are only printed.
     */
    private Session loadSession() {
        Session session = null;

        String sessionStr = sessionDataPrefs.getString("session", "");
        if(StringUtils.isBlank(sessionStr)) {
            return null;
        }

        ByteArrayInputStream bais = null;
        byte[] base64Bytes = Base64.decodeBase64(sessionStr.getBytes());
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(base64Bytes);
            ois = new ObjectInputStream(bais);
            session = (Session) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if(ois != null) {
                    ois.close();
                }
                if(bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return session;
    }

    /**
     * Mirror of loadSession for the teacher key: returns the deserialized Teacher, or null when
     * the value is blank or reading it throws.
     */
    private Teacher loadTeacher() {
        Teacher teacher = null;

        String teacherStr = sessionDataPrefs.getString("teacher", "");
        if(StringUtils.isBlank(teacherStr)) {
            return null;
        }

        ByteArrayInputStream bais = null;
        byte[] base64Bytes = Base64.decodeBase64(teacherStr.getBytes());
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(base64Bytes);
            ois = new ObjectInputStream(bais);
            teacher = (Teacher) ois.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if(ois != null) {
                    ois.close();
                }
                if(bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return teacher;
    }

}

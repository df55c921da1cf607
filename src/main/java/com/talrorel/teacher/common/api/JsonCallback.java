/*
 * Base callback for the API classes that turns each HTTP response body into a JSONObject and shows
 * a short Toast on failure, leaving onResponse to subclasses. The library calls
 * parseNetworkResponse with the raw response; the returned object is what reaches onResponse, and
 * a thrown exception reaches onError.
 */
package com.talrorel.teacher.common.api;

import android.widget.Toast;

import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback extends Callback<Object> {

    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws Exception {
        return parseJson(response);
    }

    private static JSONObject parseJson(Response response) throws Exception {
        JSONObject json;
        try {
            // The body is read once as text; malformed JSON is rethrown as
            // IllegalResponseException with the localized parse_json_error message, so onError can
            // tell it apart.
            json = new JSONObject(response.body().string());
        } catch (JSONException e) {
            throw new IllegalResponseException(TeacherApplication.getInstance().getString(R.string.parse_json_error), e);
        }
        return json;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Only IllegalResponseException shows its own message; every other exception, whatever its
        // cause, shows network_disconnect.
        if (e instanceof IllegalResponseException) {
            Toast.makeText(TeacherApplication.getInstance().getBaseContext(), e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(TeacherApplication.getInstance().getBaseContext(), R.string.network_disconnect,
                    Toast.LENGTH_SHORT).show();
        }
    }

}

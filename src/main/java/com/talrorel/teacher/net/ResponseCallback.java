/*
 * Turns HTTP response bodies into result objects for callers of OkHttpHandler.handleAsync and
 * shows a toast when a call fails. handleAsync stores the response JavaType on the callback before
 * the request runs. parseNetworkResponse then reads the body with Jackson, checks the result code,
 * and either returns the result field or throws. onError sorts the thrown exceptions by type, and
 * subclasses supply onResponse.
 */
package com.talrorel.teacher.net;

import android.content.Context;
import android.widget.Toast;

import com.talrorel.api.common.response.TalrorelResponse;
import com.talrorel.common.errorcode.CommonCode;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.async.callback.TalrorelCallback;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

public abstract class ResponseCallback<A, B> extends Callback<B> implements
		TalrorelCallback {

	/**
	 * Used only to show the error toasts.
	 */
	private Context context;
	protected String applyMethodName;
	protected Method applyMethod;
	/**
	 * One mapper per callback, set to ignore JSON fields the target type does not declare.
	 */
	protected ObjectMapper objectMapper;
	protected JavaType requestType;
	/**
	 * Must be set before parseNetworkResponse runs, because readValue uses it as the target type;
	 * handleAsync sets it.
	 */
	protected JavaType responseType;

	public void setRequestType(JavaType requestType) {
		this.requestType = requestType;
	}

	public JavaType getRequestType() {
		return this.requestType;
	}

	public void setResponseType(JavaType responseType) {
		this.responseType = responseType;
	}

	public JavaType getResponseType() {
		return this.responseType;
	}

	@Override
	public String getApplyMethodName() {
		return applyMethodName;
	}

	@Override
	public Method getApplyMethod() {
		return this.applyMethod;
	}

	/**
	 * Exactly one of applyMethod or applyMethodName is set, depending on the constructor, and the
	 * other stays null. Both constructors configure the mapper the same way.
	 */
	public ResponseCallback(Method applyMethod, Context context) {
		this.applyMethod = applyMethod;
		this.context = context;
		this.objectMapper = new ObjectMapper();
		this.objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
	}

	public ResponseCallback(String applyMethodName, Context context) {
		this.applyMethodName = applyMethodName;
		this.context = context;
		this.objectMapper = new ObjectMapper();
		this.objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
	}

	@Override
	@SuppressWarnings("unchecked")
	public B parseNetworkResponse(Response response, int id) throws Exception {
		B t = null;
		byte[] body = response.body().bytes();
		Object result = null;
		try {
			// Any parse failure is rethrown as IllegalResponseException with a localized message
			// and the original exception as its cause.
			result = objectMapper.readValue(body, responseType);
		} catch (Exception e) {
			throw new IllegalResponseException(TeacherApplication.getInstance()
					.getString(R.string.parse_json_error), e);
		}

		// Two shapes are handled: a typed TalrorelResponse, or a LinkedHashMap when the response
		// type maps to a plain map. In both, success means resultCode equals COM_SUCCESSFUL's
		// code; any other code raises BusException with the code, message and debug message.
		if (result instanceof TalrorelResponse) {
			TalrorelResponse<? extends B> talrorelResponse = (TalrorelResponse<? extends B>) result;
			if (!CommonCode.COM_SUCCESSFUL.getCode().equals(
					talrorelResponse.getResultCode())) {
				throw new BusException(talrorelResponse.getResultCode(),
						talrorelResponse.getResultMsg(), talrorelResponse.getDebugMsg());
			} else {
				t = talrorelResponse.getResult();
			}
		} else {
			// If "resultCode" is missing, resultCode is null, which never equals the success code,
			// so a BusException with a null code follows.
			LinkedHashMap<String, Object> responseMap = (LinkedHashMap<String, Object>) result;
			String resultCode = (String) responseMap.get("resultCode");
			String resultMsg = (String) responseMap.get("resultMsg");
			String debugMsg = (String) responseMap.get("debugMsg");
			if (!CommonCode.COM_SUCCESSFUL.getCode().equals(resultCode)) {
				throw new BusException(resultCode, resultMsg, debugMsg);
			}
			// The cast is unchecked and converts nothing, so B receives whatever Jackson built for
			// "result", such as a LinkedHashMap for a JSON object.
			t = (B) responseMap.get("result");
		}
		return t;

	}

	@Override
	public void onError(Call call, Exception e, int id) {
		// A BusException shows the server's message and an IllegalResponseException shows its own
		// message. Anything else shows the network-disconnected string.
		if (e instanceof BusException) {
			Toast.makeText(context, ((BusException) e).getResultMsg(),
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof IllegalResponseException) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, R.string.network_disconnect,
					Toast.LENGTH_SHORT).show();
		}
	}

}

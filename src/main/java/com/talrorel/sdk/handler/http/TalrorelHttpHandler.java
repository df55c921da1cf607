package com.talrorel.sdk.handler.http;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.response.TalrorelResponse;
import com.talrorel.common.errorcode.CommonCode;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.async.callback.TalrorelCallback;
import com.talrorel.sdk.exception.IllegalResponseException;
import com.talrorel.sdk.model.TalrorelRequestInfo;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.JavaType;

/**
 * HTTP处理器: sends a resolved service call, synchronously or with a callback. One process-wide
 * instance is kept in HANDLER by each implementation's factory.
 */
public abstract class TalrorelHttpHandler {

	protected static TalrorelHttpHandler HANDLER;

	protected final Option option;

	protected final ObjectMapper om = new ObjectMapper();

	protected TalrorelHttpHandler(Option option) {
		this.option = option;
	}

	public abstract Object handleSync(TalrorelRequestInfo info, TalrorelRequest base)
			throws BusException, IOException, IllegalResponseException;

	public abstract void handleAsync(TalrorelRequestInfo info, TalrorelRequest base, TalrorelCallback callback);

	/**
	 * Reads the body as the given type and unwraps its result; a resultCode other than success
	 * becomes a BusException.
	 */
	protected Object deserializeResponse(JavaType responseType, byte[] body)
			throws BusException, IllegalResponseException {
		Object result;
		try {
			result = om.readValue(body, responseType);
		} catch (Exception e) {
			throw new IllegalResponseException("错误的返回结果，无法反序列化", e);
		}
		if (result instanceof TalrorelResponse) {
			TalrorelResponse<?> response = (TalrorelResponse<?>) result;
			checkResultCode(response.getResultCode(), response.getResultMsg(), response.getDebugMsg());
			return response.getResult();
		}
		Map<?, ?> map = (Map<?, ?>) result;
		checkResultCode((String) map.get("resultCode"), (String) map.get("resultMsg"), (String) map.get("debugMsg"));
		return map.get("result");
	}

	private static void checkResultCode(String resultCode, String resultMsg, String debugMsg) throws BusException {
		if (!CommonCode.COM_SUCCESSFUL.getCode().equals(resultCode)) {
			throw new BusException(resultCode, resultMsg, debugMsg);
		}
	}

	/**
	 * 连接参数: timeouts in seconds, keep-alive in minutes.
	 */
	public static class Option {

		public int connectTimeout = 10;

		public int readTimeout = 10;

		public int writeTimeout = 10;

		public int maxIdleConnections = 5;

		public long keepAliveDuration = 5;
	}
}

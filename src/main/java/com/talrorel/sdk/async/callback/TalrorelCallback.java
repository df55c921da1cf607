/*
 * Names the service method a callback answers for, either as a Method or by name.
 */
package com.talrorel.sdk.async.callback;

import java.lang.reflect.Method;

public interface TalrorelCallback {
	public Method getApplyMethod();
	public String getApplyMethodName();
}

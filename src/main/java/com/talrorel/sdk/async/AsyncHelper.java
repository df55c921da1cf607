/*
 * Keeps the callbacks registered for asynchronous calls and picks the one bound to an invoked
 * method. A callback is bound either by a method name, matched ignoring case, or by a reflected
 * Method, matched by name and parameter type names. registerCallback refuses a callback that would
 * match the same method as one already held. selectCallback returns the first registered callback
 * that matches and throws when none does.
 */
package com.talrorel.sdk.async;

import com.talrorel.sdk.async.callback.TalrorelCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AsyncHelper {
	/**
	 * Stays null until the first registration, so getCallbacks can return null.
	 */
	private List<TalrorelCallback> callbacks;
	
	public List<TalrorelCallback> getCallbacks() {
		return callbacks;
	}

	/**
	 * Example: after a callback named "Login" is registered, registering one bound to the Method
	 * login(LoginRequest) throws, because the two names compare equal ignoring case.
	 */
	public void registerCallback(TalrorelCallback callback) {
		if (callbacks == null) {
			callbacks = new ArrayList<>();
		}
		for (TalrorelCallback c : callbacks) {
			if (onSameMethod(c,callback)) {
				throw new IllegalArgumentException("该方法已绑定了回调");
			}
		}
		callbacks.add(callback);
	}
	
	/**
	 * Only when both names are empty are the full methods compared; otherwise a side without a
	 * name falls back to its Method's name, and the names are compared ignoring case, so parameter
	 * types are not checked.
	 */
	public boolean onSameMethod(TalrorelCallback c1, TalrorelCallback c2) {
		String m2 = c2.getApplyMethodName();
		String m1 = c1.getApplyMethodName();
		
		Boolean emptym2 = StringUtils.isEmpty(m2);
		Boolean emptym1 = StringUtils.isEmpty(m1);
		
		if ( emptym2 && emptym1){
			return sameMethod(c2.getApplyMethod(),c1.getApplyMethod());
		} else {
			String newm2 = emptym2 ? c2.getApplyMethod().getName() : m2;
			String newm1 = emptym1 ? c1.getApplyMethod().getName() : m1;
			return newm2.equalsIgnoreCase(newm1);
		}
	}
	
	/**
	 * Parameter types are compared by class name rather than by identity; return types and
	 * declaring classes play no part.
	 */
	public boolean sameMethod(Method m1 , Method m2) {
		Class<?>[] mt1 = m1.getParameterTypes();
		Class<?>[] mt2 = m2.getParameterTypes();
		
		boolean mn = m1.getName().equals(m2.getName());
		boolean mt = same(mt1,mt2);
		return mn && mt;
	}
	
	/**
	 * Matches when both arrays have the same length and the same type at each position, compared
	 * by class name.
	 */
	private boolean same(Class<?>[] mt1, Class<?>[] mt2) {
		boolean result = false;
		if (mt1.length != mt2.length) {
			return result;
		}
		for (int i = 0; i < mt1.length; i++) {
			boolean e = mt1[i].getName().equals(mt2[i].getName());
			if(!e){
				return result;
			}
		}
		return result = true;
	}

	/**
	 * True when some class in mt has the same name as source; an empty array gives false.
	 */
	private boolean exist(Class<?> source , Class<?>[] mt) {
		boolean result = false;
		for (Class<?> c : mt) {
			if(source.getName().equals(c.getName())){
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * A named callback matches every overload sharing that name, and registration order decides
	 * between several matches.
	 */
	public TalrorelCallback selectCallback(Method method) {
		if (callbacks != null) {
			for (TalrorelCallback c : callbacks) {
				String mname = c.getApplyMethodName();
				boolean b = !StringUtils.isEmpty(mname)? mname.equalsIgnoreCase(method.getName()) : sameMethod(c.getApplyMethod(),method);
				if (b) {
					return c;
				}
			}
		}
		throw new IllegalArgumentException(String.format("async mode is on, but no callback found for method[%s], please register a callback by TalrorelServiceBuilder.registerCallback(TalrorelCallback callback)", method.getName()));
	}
	
}

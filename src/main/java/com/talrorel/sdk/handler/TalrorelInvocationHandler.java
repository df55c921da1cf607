/*
 * Acts as the dynamic proxy behind a service interface. Each call turns its first argument into a
 * request and reads the Spring RequestMapping annotations on the service type and on the called
 * method. From these it builds a TalrorelRequestInfo holding the URL, path, HTTP method, request
 * and response types and media type, then adds security headers and passes everything to the HTTP
 * handler. All settings come from the TalrorelServiceBuilder at construction. In async mode the
 * proxy returns null and results go to a callback chosen per method; otherwise it returns the
 * handler's synchronous result.
 */
package com.talrorel.sdk.handler;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.response.TalrorelResponse;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.AsyncHelper;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.model.TalrorelRequestInfo;
import com.talrorel.sdk.serializer.GenericType;
import com.talrorel.sdk.utils.SecurityUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

import org.codehaus.jackson.map.type.SimpleType;
import org.codehaus.jackson.type.JavaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * IStudy服务代理Handler
 *
 */
public class TalrorelInvocationHandler implements InvocationHandler {

	/**
	 * 请求目标URL
	 */
	private String baseUrl;
	
	/**
	 * Service类型
	 */
	private final Class<?> clz;
	
	/**
	 * 响应类型
	 */
	private final Class<?> respClz;

	/**
	 * 自定义请求Headers
	 */
	private Map<String, String> headers;

	/**
	 * HTTP处理器
	 */
	private TalrorelHttpHandler talrorelHttpHandler;
	
	/**
	 * 异步辅助类
	 */
	private AsyncHelper asyncHelper;
	
	/**
	 * 是否启用异步请求
	 */
	private boolean async;

	/**
	 * 媒体类型
	 */
	private String mediaType;
	
	/**
	 * 响应反序列化类型
	 */
	private JavaType respType;
	
	
	public TalrorelInvocationHandler(TalrorelServiceBuilder builder) {
		this.baseUrl = builder.baseUrl();
		this.clz = builder.serviceClz();
		this.respClz = builder.responseClz();
		this.headers = builder.headers();
		this.talrorelHttpHandler = builder.handler();
		this.asyncHelper = builder.asyncHelper();
		this.async = builder.async();
		this.mediaType = builder.mediaType();
		this.respType = builder.responseType();
	}

	/**
	 * IStudy服务动态代理请求处理 (异步时返回null, 结果通过callback返回)
	 */
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Only args[0] is used, so every proxied method must declare the request object as its
		// first parameter.
		TalrorelRequest base = (TalrorelRequest) args[0];
		
		//构建请求消息
		TalrorelRequestInfo info = parseHttpRequestInfo(method);
		
		// Headers are rebuilt on every call from the request info, the request object and the
		// configured custom headers.
		info.setHeaders(SecurityUtil.buildSecurityRequestHeaders(info, base, headers));
		
		//异步请求
		if(async) {
			// The callback is selected by the invoked Method, so each service method can route its
			// result to a different handler.
			talrorelHttpHandler.handleAsync(info, base, asyncHelper.selectCallback(method));
			return null;
		} 
		
		//同步请求
		return talrorelHttpHandler.handleSync(info, base);
	}
	
	/**
	 * 把Method转化为IstudyRequestInfo
	 */
	private TalrorelRequestInfo parseHttpRequestInfo(Method method) throws Exception {
		
		Class<?> respClass = method.getReturnType();
		
		//获取URL相关注解
		RequestMapping cmapping = clz.getAnnotation(RequestMapping.class);
		//获取URL
		String[] ccms = (String[]) cmapping.getClass().getDeclaredMethod("value", new Class[0])
				.invoke(cmapping, new Object[0]);
		// Only the first mapped path is used, and an empty value array gives an empty segment.
		String curl = null;
		if(ccms == null || ccms.length == 0) {
			curl = "";
		} else {
			curl = ccms[0];
		}
		
		//方法路径
		RequestMapping mmapping = method.getAnnotation(RequestMapping.class);
		
		String[] mms = (String[]) mmapping.getClass().getDeclaredMethod("value", new Class[0])
				.invoke(mmapping, new Object[0]);
		String murl = null;
		if(mms == null || mms.length == 0) {
			murl = "";
		} else {
			murl = mms[0];
		}
		
		//endpoint路径
		String endPoint = curl + murl;
		
		String url = baseUrl + curl + murl;
		
		// The HTTP method is read from the method-level mapping and defaults to POST when none is
		// declared.
		RequestMethod[] rms = (RequestMethod[]) cmapping.getClass().getDeclaredMethod("method", new Class[0])
				.invoke(mmapping, new Object[0]);
		
		RequestMethod rm = null;
		if(rms == null || rms.length == 0) {
			rm = RequestMethod.POST;
		} else {
			rm = rms[0];
		}
		
		//请求类型
		JavaType reqType = SimpleType.construct(method.getParameterTypes()[0]);
		JavaType respType = null;
		
		// Class.getName() returns "void" for a void return type, which the next check relies on.
		String simpleTypeRespName = respClass.getName(); 
		
		//void返回
		if("void".equals(simpleTypeRespName)) {
			// A void method still deserialises the reply as the plain TalrorelResponse envelope,
			// without a payload type.
			respType = SimpleType.construct(TalrorelResponse.class);
		} else {
			// A response class configured on the builder overrides the method's declared return
			// type.
			respClass = this.respClz == null ? respClass : this.respClz;
			//如果自定义了响应类型，直接使用
			if(this.respType != null) {
				// A fully configured JavaType takes precedence over both the declared and the
				// configured class.
				respType = this.respType;
			} else {
				// Otherwise the reply is typed as TalrorelResponse parameterised by the response
				// class; if building that type throws, the body is read as a plain Object instead.
				try {
					//构建反序列化复杂类型Reference
					respType = new GenericType(TalrorelResponse.class, new String[]{simpleTypeRespName}, 
							new JavaType[]{SimpleType.construct(respClass)});
				} catch(Exception e) {
					//直接从JSON进行转换
					respType = SimpleType.construct(Object.class);
				}
			}
		}
		
		//构建请求消息
		TalrorelRequestInfo info = new TalrorelRequestInfo();
		info.setUrl(url);
		info.setPath(endPoint);
		info.setRequestMethod(rm);
		info.setRequestType(reqType);
		info.setResponseType(respType);
		info.setMediaType(mediaType);
		
		return info;
	}

}

package com.talrorel.sdk.utils;

import com.talrorel.api.common.request.TalrorelRequest;
import com.talrorel.api.common.response.Session;
import com.talrorel.config.SecurityConfig;
import com.talrorel.sdk.model.TalrorelRequestInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * The client side of the handshake and of request signing.
 * <p>
 * The client sends a random greeting; the server answers with its own greeting and a SHA1withRSA
 * signature over both, which the client checks with the server's public key. Secrets (the session
 * key, the password, an access token) then travel RSA-encrypted with that key, each prefixed with
 * the server greeting so that a captured value can't be replayed in another handshake. A logged-in
 * request carries the session token, a timestamp and an MD5 digest over its path, parameters and
 * the session key.
 */
public final class SecurityUtil {

	/** Where set, the server's public key (Base64, X.509) in place of SecurityConfig.RSA_PUBLIC_KEY. */
	public static final String SERVER_KEY_PROPERTY = "talrorel.server.key";

	private static final String SIGN_ALGORITHM = "SHA1WithRSA";

	/** The JDK's default RSA padding; Android's default is none, so the Android forms name it. */
	private static final String RSA = "RSA";

	private static final String ANDROID_RSA = "RSA/ECB/PKCS1Padding";

	private SecurityUtil() {
	}

	public static String genClientGreeting() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String genSessionKey() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	public static String genHandshakeCode(String serverGreeting, String sessionKey) {
		return encrypt(RSA, serverGreeting + sessionKey);
	}

	public static String genAndroidHandshakeCode(String serverGreeting, String sessionKey) {
		return encrypt(ANDROID_RSA, serverGreeting + sessionKey);
	}

	public static String genClientPassword(String password, String serverGreeting) {
		return encrypt(RSA, serverGreeting + password);
	}

	public static String genAndroidClientPassword(String password, String serverGreeting) {
		return encrypt(ANDROID_RSA, serverGreeting + password);
	}

	public static String wrapAndroidAccessToken(String accessToken, String serverGreeting) {
		return encrypt(ANDROID_RSA, serverGreeting + accessToken);
	}

	/**
	 * True only when serverSign is the server's signature over clientGreeting + serverGreeting.
	 */
	public static boolean verifyServer(String clientGreeting, String serverGreeting, String serverSign) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(serverKey());
			signature.update((clientGreeting + serverGreeting).getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decodeBase64(serverSign));
		} catch (Exception e) {
			return false;
		}
	}

	public static Map<String, String> buildSecurityRequestHeaders(TalrorelRequestInfo info, TalrorelRequest base,
			Map<String, String> headers) {
		return buildSecurityRequestHeaders(base.getSession(), info.getPath(), headers,
				new RequestResolver(TalrorelRequest.class).resolveToMap(base));
	}

	/**
	 * The given headers, plus token, timestamp and digest when there is a logged-in session. The
	 * digest is the MD5 of "path?name=value@name=value...md5key" over the parameters, the token and
	 * the timestamp, sorted by name.
	 */
	public static Map<String, String> buildSecurityRequestHeaders(Session session, String path,
			Map<String, String> headers, Map<String, String> params) {
		Map<String, String> result = new HashMap<>();
		if (headers != null) {
			result.putAll(headers);
		}
		if (session == null || session.getToken() == null) {
			return result;
		}
		String timestamp = String.valueOf(System.currentTimeMillis());
		TreeMap<String, String> signed = new TreeMap<>();
		if (params != null) {
			signed.putAll(params);
		}
		signed.put("token", session.getToken());
		signed.put("timestamp", timestamp);
		StringBuilder src = new StringBuilder(path).append('?');
		for (Map.Entry<String, String> e : signed.entrySet()) {
			src.append(src.length() == path.length() + 1 ? "" : "@").append(e.getKey()).append('=').append(e.getValue());
		}
		src.append(session.getMd5key());
		result.put("token", session.getToken());
		result.put("timestamp", timestamp);
		result.put("digest", DigestUtils.md5Hex(src.toString().getBytes(StandardCharsets.UTF_8)));
		return result;
	}

	private static PublicKey serverKey() throws Exception {
		String key = System.getProperty(SERVER_KEY_PROPERTY, SecurityConfig.RSA_PUBLIC_KEY);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decodeBase64(key)));
	}

	private static String encrypt(String transformation, String plain) {
		try {
			PublicKey key = serverKey();
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 padding takes 11 bytes of each block; longer secrets go in several blocks
			int block = ((RSAKey) key).getModulus().bitLength() / 8 - 11;
			byte[] data = plain.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int off = 0; off < data.length; off += block) {
				out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
			}
			return Base64.encodeBase64String(out.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException("加密失败", e);
		}
	}
}

/*
 * Builds the auth headers for every request: an apikey from config, a millisecond timestamp, and a
 * signature over the /talrorel_api-prefixed path and those headers. buildHeaders drives the flow;
 * sign filters, sorts and signs; buildSignString lays out the signed text.
 */
package com.talrorel.teacher.common.api;

import com.talrorel.teacher.common.CommonConstants;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.codec.Base642;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class RequestSigner {
  static final class RequestSignerHolder {
    public static final RequestSigner INSTANCE = new RequestSigner();
  }

  public static final RequestSigner getInstance() {
    return RequestSignerHolder.INSTANCE;
  }

  private RequestSigner() {
  }

  public static Map<String, String> buildHeaders(String path) {
    Map headers = new HashMap();
    headers.put("apikey", CommonUtils.getConfigValue("API_KEY_TEACHER"));
    headers.put("timestamp", System.currentTimeMillis() + "");
    // sign runs before the signature entry is added, so only apikey and timestamp can be signed,
    // and only if CommonConstants.signedParamNames lists them; query params never enter the
    // signature.
    headers.put("signature", sign(headers, "/talrorel_api" + path, CommonUtils.getConfigValue("API_PRIVATE_KEY_RSA")));
    return headers;
  }

  // SHA1withRSA over the path and the signed headers, Base64 encoded
  private static String sign(Map<String, String> params, String path, String privateKey) {
    // The TreeMap sorts keys so the signed text does not depend on HashMap iteration order.
    TreeMap signParam = new TreeMap();
    for (String key : params.keySet()) {
      if (CommonConstants.signedParamNames.contains(key)) {
        signParam.put(key, params.get(key));
      }
    }
    String srcStr = buildSignString(path, signParam);

    String signatureBase64Str = "";
    // Any failure, including a key string that Base642.decode rejects with null, is caught and
    // leaves the signature as an empty string.
    try {
      KeyFactory keyf = KeyFactory.getInstance("RSA");
      byte[] keyBytes = Base642.decode(privateKey);
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
      Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
      signature.initSign(keyf.generatePrivate(keySpec));
      signature.update(srcStr.getBytes());
      signatureBase64Str = Base642.encode(signature.sign());
      System.out.println("server create sign1: {}" + signatureBase64Str);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return signatureBase64Str;
  }

  // builds "path?key1=value1@key2=value2" with keys in sorted order
  private static String buildSignString(String path, TreeMap<String, String> params) {
    String signParam = "";
    for (String key : params.keySet()) {
      if (signParam.length() > 0) {
        signParam = signParam + "@";
      }
      signParam = signParam + key + "=" + params.get(key).toString();
    }
    // Example: path /talrorel_api/api/rong/getToken with both headers signed gives
    // /talrorel_api/api/rong/getToken?apikey=K@timestamp=T; with no signed keys it is just the
    // path plus ?.
    String pathStr = (path.endsWith("?")) ? path : path + "?";
    return pathStr + signParam;
  }
}

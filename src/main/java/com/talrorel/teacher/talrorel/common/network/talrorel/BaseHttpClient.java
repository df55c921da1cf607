/*
 * Extends the async HTTP client so that every GET, POST and PUT goes to one fixed API base and
 * carries signature headers. Each call first runs modifyHeader with the path prefixed by
 * /talrorel_api, which adds apikey, timestamp and an RSA signature header. It then passes the full
 * URL to the parent. The signature covers only the path and the selected headers, sorted by name;
 * request parameters are not part of it. The client keeps the headers it adds, so a client reused
 * across calls is re-signed on each request.
 */
package com.talrorel.teacher.talrorel.common.network.talrorel;

import com.talrorel.sdk.utils.ServerUrls;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.talrorel.common.Constant;
import com.talrorel.teacher.common.codec.Base642;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BaseHttpClient extends AsyncHttpClient {
    private static final String TALROREL_API = "/talrorel_api";

    /**
     * 设置超时为60s。
     */
    public BaseHttpClient() {
        super();
        setTimeout(Constant.TIME_OUT);
    }

    /**
     * 获取完整的URL
     *
     * @param relativeUrl
     * @return
     */
    private String getAbsoluteUrl(String relativeUrl) {
        // The base plus the /talrorel_api prefix goes through ServerUrls.rewrite before the
        // relative path is appended, so the rewrite sees only the base.
        return  ServerUrls.rewrite("https://api2.classroom.example" + TALROREL_API) + relativeUrl;
    }

    /**
     * 获取签名URL
     * 根据iStudy的协议，要加上/talrorel_api前缀
     *
     * @param relativeUrl
     * @return
     */
    private String getSignUrl(String relativeUrl) {
        // Unlike getAbsoluteUrl, this has no scheme or host, so the signature is computed over the
        // path alone.
        return TALROREL_API + relativeUrl;
    }

    /**
     * @param relativeUrl
     * @return RequestHandle
     * @method 签名后使用GET请求
     */
    @Override
    public RequestHandle get(String relativeUrl,
                       RequestParams params, ResponseHandlerInterface responseHandler) {
        // Headers are set before super.get because the parent reads the client's headers when it
        // builds the request.
        modifyHeader(getSignUrl(relativeUrl));
        return super.get(getAbsoluteUrl(relativeUrl), params,
                responseHandler);
    }

    /**
     * @param relativeUrl
     * @return RequestHandle
     * @method 签名后使用POST请求
     */
    @Override
    public RequestHandle post(String relativeUrl,
                        RequestParams params, ResponseHandlerInterface responseHandler) {
        modifyHeader(getSignUrl(relativeUrl));
        return super.post(getAbsoluteUrl(relativeUrl), params,
                responseHandler);
    }
    @Override
    public RequestHandle put(String relativeUrl,
                       RequestParams params, ResponseHandlerInterface responseHandler) {
        modifyHeader(getSignUrl(relativeUrl));
        return super.put(getAbsoluteUrl(relativeUrl), params,
                responseHandler);
    }

    /**
     * @param url
     * @return void
     * @method 修改http请求中的header
     */
    private void modifyHeader(String url) {
        // One timestamp feeds both the header and the signed string, so the server can rebuild
        // exactly what was signed.
        long timestamp = System.currentTimeMillis();
        Map<String, String> headers = new HashMap<String, String>();
        addHeader("apikey", Common.getString("API_KEY_TEACHER"));
        addHeader("timestamp", "" + timestamp);
        headers.clear();
        headers.put("apikey", Common.getString("API_KEY_TEACHER"));
        headers.put("timestamp", "" + timestamp);
        // The signature is computed from the local map, which holds the same two values just added
        // as headers.
        addHeader("signature", createSignature(headers, url,
                Common.getString("API_PRIVATE_KEY_RSA")));
    }

    /**
     * @param headers
     * @param url
     * @param privateKey
     * @return String
     * @method 创建签名
     */
    private String createSignature(Map<String, String> headers, String url,
                                   String privateKey) {

        // Only headers named in SIGNATURE_KEYWORDS are signed. The TreeMap orders them by key, so
        // the signed string does not depend on HashMap order.
        TreeMap<String, String> keywordsHeaders = new TreeMap<String, String>();
        for (String key : headers.keySet()) {
            if (Constant.SIGNATURE_KEYWORDS.contains(key)) {
                keywordsHeaders.put(key, headers.get(key));
            }
        }

        String sortedUrl = createSortedUrl(url, keywordsHeaders);

        String signStr = "";
        try {
            // 获取密钥对对象
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key must be Base642 text of a PKCS#8-encoded RSA private key. Signing uses SHA-1
            // with RSA over the sorted string's bytes in the platform default charset.
            byte[] privateKeyByte = com.talrorel.teacher.common.codec.Base642.decode(privateKey);
            EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
                    privateKeyByte);
            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initSign(keyFactory.generatePrivate(privateKeySpec));
            sig.update(sortedUrl.getBytes());

            signStr = com.talrorel.teacher.common.codec.Base642.encode(sig.sign());
            System.out.println("server create sign1: {}" + signStr);

        } catch (Exception e) {
            // On any failure, such as a key that does not decode, the stack trace is printed and
            // the empty signStr is returned. The request is still sent, with an empty signature
            // header.
            e.printStackTrace();
        }

        return signStr;
    }

    /**
     * @param url
     * @param headersAndParams
     * @return String
     * @method 创建签名URL
     */
    private String createSortedUrl(String url, TreeMap<String, String> headersAndParams) {

        String params = "";
        // Pairs are joined with '@'. Example: url "/talrorel_api/api/x" with apikey=K and
        // timestamp=1234 gives "/talrorel_api/api/x?apikey=K@timestamp=1234". A url that already
        // ends in "?" does not get a second one.
        for (String key : headersAndParams.keySet()) {
            if (params.length() > 0) {
                params += '@';
            }
            params += key + "=" + headersAndParams.get(key).toString();
        }
        String sortedUrl = url.endsWith("?") ? url : url + "?";
        return sortedUrl + params;
    }

}

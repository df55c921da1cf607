package com.talrorel.teacher.common.util;

import java.util.regex.Pattern;

/**
 * 网址格式校验
 */
public final class UrlValidator {

    /**
     * http 或 https 开头、带主机名的网址
     */
    private static final Pattern URL_PATTERN = Pattern.compile("^https?://[^\\s/?#]+[^\\s]*$", Pattern.CASE_INSENSITIVE);

    /**
     * 是否为可下载的网址
     *
     * @param url 网址
     * @return true 格式正确
     */
    public static boolean isValidUrl(String url) {
        return url != null && URL_PATTERN.matcher(url).matches();
    }

    public static boolean isValid(String url) {
        return isValidUrl(url);
    }
}

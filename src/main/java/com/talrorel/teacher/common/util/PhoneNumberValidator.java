/*
 * Checks whether a string has the shape of an 11-digit mobile number.
 */
package com.talrorel.teacher.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机号码格式校验
 *
 */
final public class PhoneNumberValidator {

    /**
     * 判断是否为手机号
     *
     * @param phoneNumber 手机号
     * @return true 手机号
     */
    public static boolean isPhoneNumber(String phoneNumber) {

        //1字头，第二位为3、4、5、7、8，后面9位为数字
        String reg = "^1[34578]\\d{9}$";

        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(phoneNumber);
        // matches requires the whole string to fit, so surrounding spaces fail, and a null
        // argument throws NullPointerException.
        return matcher.matches();
    }

}

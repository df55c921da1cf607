/*
 * Holds shared constants: a fixed-size list of two parameter names and an opaque light gray ARGB
 * color value.
 */
package com.talrorel.teacher.common;

import java.util.Arrays;
import java.util.List;

/**
 * Common constants
 */
public final class CommonConstants {

    public final static List<String> signedParamNames = Arrays.asList("apikey", "timestamp");

    public static int lightGrayColor = 0xffebebeb;


}

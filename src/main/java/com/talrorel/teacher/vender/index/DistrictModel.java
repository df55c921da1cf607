package com.talrorel.teacher.vender.index;

/**
 * 地区（区县）
 */
public class DistrictModel {
}

/*
 * Third-party login kinds, QQ and WX, with no codes attached.
 */
package com.talrorel.common.enums;

/**
 * 第三方登录类型
 */
public enum OauthType {

	QQ, WX
}

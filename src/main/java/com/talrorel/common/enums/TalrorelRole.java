/*
 * Holds a single value, SELF.
 */
package com.talrorel.common.enums;

/**
 * 查询用户时的角色
 */
public enum TalrorelRole {

	SELF
}

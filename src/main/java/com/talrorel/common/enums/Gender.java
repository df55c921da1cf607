/*
 * Two values, bound from JSON by name by Jackson's default enum handling.
 */
package com.talrorel.common.enums;

/**
 * 性别
 */
public enum Gender {

	MALE, FEMALE
}

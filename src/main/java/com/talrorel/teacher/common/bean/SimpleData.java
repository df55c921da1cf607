/*
 * Declares no fields or methods, so an instance carries no state beyond its identity.
 */
package com.talrorel.teacher.common.bean;

public class SimpleData {
}

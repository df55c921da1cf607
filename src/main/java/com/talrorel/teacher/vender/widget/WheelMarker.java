/*
 * An empty interface with no methods, so implementing it adds no behavior.
 */
package com.talrorel.teacher.vender.widget;

public interface WheelMarker {
}

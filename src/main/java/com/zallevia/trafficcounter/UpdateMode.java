/*
 * Update modes with fixed integer values. fromValue scans every constant and returns null for an
 * unknown value such as 3.
 */
package com.zallevia.trafficcounter;

public enum UpdateMode {

	NOTHING(0),
	UPDATE_LAST(1),
	LIMIT_USAGE(2);
	
	private final int value;	
	private UpdateMode(int value) { this.value = value; }
	public final int getValue() { return this.value; }
	
	public static UpdateMode fromValue(int value) {
		for (UpdateMode type : values()) { if (type.getValue() == value) return type; }
		return null;
	}
}

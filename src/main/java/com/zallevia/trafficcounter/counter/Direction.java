/*
 * Defines the three traffic directions with codes 0 to 2. fromCode returns null for any other
 * code. getLabel returns a fixed English label; no constant reaches its "ERROR" default.
 */
package com.zallevia.trafficcounter.counter;

/**
 * Enumeration for traffic direction
 */
public enum Direction
{
	INCOMING(0), OUTGOING(1), TOTAL(2);

	private final int code;

	private Direction(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

	public static Direction fromCode(int code) {
		for (Direction val : values())
		{
			if (val.code == code) {
				return val;
			}
		}

		return null;
	}

	public final String getLabel() {
		String result;

		switch (this.code)
		{
			case 0: result = "Incoming"; break;
			case 1: result = "Outgoing"; break;
			case 2: result = "Total"; break;
			default: result = "ERROR"; break;
		}

		return result;
	}
}

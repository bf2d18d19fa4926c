/*
 * Codes 0 to 4 match the delay spinner positions. fromCode returns null for any other code.
 */
package com.zallevia.trafficcounter.limit;

public enum LimitPeriod {
	ONCE(0), HOUR_1(1), HOUR_3(2), HOUR_12(3), DAY(4);

	private final int code;

	LimitPeriod(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static LimitPeriod fromCode(int code) {
		for (LimitPeriod val : values())
			if (val.code == code)
				return val;
		return null;
	}
}

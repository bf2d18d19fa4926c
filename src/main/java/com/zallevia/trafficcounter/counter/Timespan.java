/*
 * Defines the four reporting periods with codes 0 to 3; fromCode scans the constants and returns
 * null for an unknown code.
 */
package com.zallevia.trafficcounter.counter;

/**
 * Type of the timespan
 */
public enum Timespan
{
	ALL(0), MONTH(1), WEEK(2), TODAY(3);

	private final int code;

	private Timespan(int code)
	{
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static Timespan fromCode(int code)
	{
		for(Timespan val : values())
		{
			if (val.code == code)
			{
				return val;
			}
		}

		return null;
	}
}

/*
 * Defines the four counter kinds, each with a numeric code. The constructor switches on that code
 * to pick a display label and a drawable icon. fromCode scans the constants and returns null for a
 * code none of them has.
 */
package com.zallevia.trafficcounter.counter;

import com.zallevia.trafficcounter.R;

/**
 * Enumeration for counter type
 */
public enum CounterType
{
	CELL(0), WIFI(1), SMS(2), CALL(3);

	private final int code;
	private final String label;
	private final int iconRes;

	private CounterType(int code)
	{
		this.code = code;

		switch(code)
		{
			case 0:
				label = "Cell";
				iconRes = R.drawable.symb_cell;
				break;
			case 1:
				label = "Wifi";
				iconRes = R.drawable.symb_wlan;
				break;
			case 2:
				label = "SMS";
				iconRes = R.drawable.symb_message;
				break;
			case 3:
				label = "Call";
				iconRes = R.drawable.symb_call;
				break;
			// None of the four constants reaches this branch, since their codes are 0 to 3.
			default:
				label = "Null";
				iconRes = R.drawable.symb_cell;
				break;
		}
	}

	public final int getCode()
	{
		return code;
	}

	public static CounterType fromCode(int code)
	{
		for (CounterType val : values())
		{
			if (val.code == code)
			{
				return val;
			}
		}

		return null;
	}

	public final String getLabel()
	{
		return label;
	}

	public final int getIconRes()
	{
		return iconRes;
	}
}

/*
 * Defines three message kinds with codes 1 to 3; fromCode maps those codes through a switch and
 * returns null for any other code, such as 0.
 */
package com.zallevia.trafficcounter.counter;

/**
 * Enumeration for message type
 */
public enum MessageType
{
	RECEIVED(1), SENT(2), DRAFT(3);

	private final int code;

	private MessageType(int code)
	{
		this.code = code;
	}

	public static MessageType fromCode(int code)
	{
		MessageType result = null;

		switch (code)
		{
			case 1:
				result = RECEIVED;
				break;
			case 2:
				result = SENT;
				break;
			case 3:
				result = DRAFT;
				break;
		}

		return result;
	}
}

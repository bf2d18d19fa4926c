/*
 * An immutable set of limit settings for one counter type. limit is in stored units. percent is
 * the fraction of limit that triggers the early warning, e.g. 0.75.
 */
package com.zallevia.trafficcounter.limit;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;

public final class LimitItem {

	public final CounterType counterType;
	public final Direction direction;
	public final long limit;
	public final float percent;
	public final boolean notifyCustom;
	public final boolean notifyFull;
	public final LimitPeriod period;

	public LimitItem(CounterType counterType, Direction direction,
			long limit, float percent, boolean notifyCustom,
			boolean notifyFull, LimitPeriod period) {
			this.counterType = counterType;
			this.direction = direction;
			this.limit = limit;
			this.percent = percent;
			this.notifyCustom = notifyCustom;
			this.notifyFull = notifyFull;
			this.period = period;
	}

}

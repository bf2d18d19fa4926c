/*
 * Calls android.net.TrafficStats through reflection, so this class loads and links even where that
 * class or its methods are absent. Each getter looks up the class and method on every call and
 * invokes it. On any lookup or invocation failure it falls back to getUnsupportedValue, which
 * reads TrafficStats.UNSUPPORTED or returns -1.
 */
package com.zallevia.trafficcounter.counter;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TrafficStatsHelper {

    /**
     * Parameter signature for the per-uid lookups: a single int.
     */
    private static final Class[] uidRxParamTypes = new Class[] {int.class};
    private static final Class[] uidTxParamTypes = new Class[] {int.class};

    public static int getUnsupportedValue() {
	try {
		Class c = Class.forName("android.net.TrafficStats");
		try {
			// getInt ignores its argument for a static field.
			return c.getField("UNSUPPORTED").getInt(c);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	} catch (ClassNotFoundException e) {
	}
	return -1;
    }

    public static long getMobileRxBytes() {
	Class c = null;
	Method m = null;
	try {
		c = Class.forName("android.net.TrafficStats");
		try {
			m = c.getMethod("getMobileRxBytes");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	} catch (ClassNotFoundException e) {
	}
	if (c != null && m != null) {
		try {
			// Method.invoke ignores the receiver for static methods, so the new instance only
			// fills that slot; the returned Long is unboxed.
			return ((Long) m.invoke(new TrafficStatsHelper())).longValue();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	// Reached when the class or method is unavailable or the call threw; lookup errors other than
	// a missing class are printed first.
	return getUnsupportedValue();
    }

    public static long getMobileTxBytes() {
	Class c = null;
	Method m = null;
	try {
		c = Class.forName("android.net.TrafficStats");
		try {
			m = c.getMethod("getMobileTxBytes");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	} catch (ClassNotFoundException e) {
	}
	if (c != null && m != null) {
		try {
			return ((Long) m.invoke(new TrafficStatsHelper())).longValue();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	return getUnsupportedValue();
    }

    public static long getUidRxBytes(int uid) {
	Class c = null;
	Method m = null;
	try {
		c = Class.forName("android.net.TrafficStats");
		try {
			m = c.getMethod("getUidRxBytes", uidRxParamTypes);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	} catch (ClassNotFoundException e) {
	}
	if (c != null && m != null) {
		try {
			// uid is autoboxed to Integer for the varargs call, matching the int parameter in
			// uidRxParamTypes.
			return ((Long) m.invoke(new TrafficStatsHelper(), uid)).longValue();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	return getUnsupportedValue();
    }

    public static long getUidTxBytes(int uid) {
	Class c = null;
	Method m = null;
	try {
		c = Class.forName("android.net.TrafficStats");
		try {
			m = c.getMethod("getUidTxBytes", uidTxParamTypes);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	} catch (ClassNotFoundException e) {
	}
	if (c != null && m != null) {
		try {
			return ((Long) m.invoke(new TrafficStatsHelper(), uid)).longValue();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	return getUnsupportedValue();
    }

    /**
     * Only a version check; the getters never consult it and rely on reflection failure instead.
     */
    public static boolean isTrafficStatsSupported() {
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}

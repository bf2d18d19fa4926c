/*
 * Reads per-interface byte counters under /sys/class/net and picks which interface to count for
 * cellular or Wi-Fi traffic. getActiveInterfaceName tries a fixed per-device table first, then a
 * traffic scan from getInterfaceTraffic, and for Wi-Fi finally /system/build.prop. Every counter
 * read goes through readCounterFile, which returns -1 instead of throwing.
 */
package com.zallevia.trafficcounter.counter;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a method to get an interface name that is used for counting
 */
public final class InterfaceStats
{
	public final static String[] mobileInterfaces = new String[] {
		"rmnet0",
		"pdp0",
		"svnet0",
		"ppp0",
		"vsnet0",
		"pdp_ip1"
	};

	public final static String[] wifiInterfaces = new String[]
	{
		"eth0",
		"tiwlan0",
		"wlan0",
		"athwlan0",
		"eth1",
		"mlan0"
	};

	public final static String[] loopbackInterfaces =
	{
		"lo"
	};


	/**
	 * Returns a Map between all interface names and number of traffic volume
	 */
	public static synchronized Map getInterfaceTraffic()
	{
		// Each value is rx plus tx as a Long, so two unreadable files give -2 and one gives an
		// off-by-one sum, e.g. rx 1000 with tx unreadable gives 999; the class lock serializes
		// scans.
		Map result = new HashMap();

		File dir = new File("/sys/class/net/");
		File[] ifaces = dir.listFiles();
		for (File iface : ifaces)
		{
			String name = iface.getName();
			boolean isLoopback = false;
			for (String loopbackInterface : loopbackInterfaces)
			{
				if (loopbackInterface.equals(name)) {
					isLoopback = true;
				}
			}

			if (!isLoopback)
			{
				long rxBytes = readCounterFile(name, "/statistics/rx_bytes");
				long txBytes = readCounterFile(name, "/statistics/tx_bytes");

				result.put(name, rxBytes + txBytes);
			}
		}

		String message = "SystemReader: read " + ifaces.length + " interfaces";


		return result;
	}


	/**
	 * Returns the interface name used for counting the given type:
	 * the device's configured one, else the known interface with the most traffic
	 */
	public static String getActiveInterfaceName(CounterType type)
	{
		Map map = getInterfaceTraffic();
		String name = null;
		String[] cfgInterfaces = getDeviceInterfaces();

		// Only CELL and WIFI are handled; SMS and CALL skip the switch and return null.
		switch (type)
		{
			case CELL:
				// A device-table entry wins over any scan result, even when that interface shows
				// no traffic.
				if ((cfgInterfaces != null) && (cfgInterfaces[0] != null)) {
					name = cfgInterfaces[0];
				} else
				{
					for (String ifacename : mobileInterfaces)
					{
						if (!map.containsKey(ifacename)) {
							continue;
						}

						// Keeps the candidate with the largest positive total, first in list order
						// on ties; e.g. rmnet0 500 and pdp0 1200 gives pdp0, and totals of 0 or -2
						// are never picked.
						if ((name == null) ||
								((Long) map.get(ifacename) > (Long) map.get(name)))
						{
							if ((Long) map.get(ifacename) > 0L) {
								name = ifacename;
							}
						}
					}
				}
				break;
			case WIFI:
				if ((cfgInterfaces != null) && (cfgInterfaces[1] != null)) {
					name = cfgInterfaces[1];
				} else {
					for (String ifacename : wifiInterfaces)
					{
						if (!map.containsKey(ifacename)) {
							continue;
						}

						if ((name == null) ||
								((Long) map.get(ifacename) > (Long) map.get(name)))
						{
							if ((Long) map.get(ifacename) > 0L) {
								name = ifacename;
							}
						}
					}

					// Used only when no listed Wi-Fi interface shows positive traffic; name can
					// still end up null.
					if (name == null)
					{
						name = readWifiInterfaceName();
						String message = "SystemReader: try read WIFI from build.prop, result: " + name;
					}
				}
				break;
		}

		return name;
	}

	public static boolean hasDeviceInterfaces()
	{
		return getDeviceInterfaces() != null;
	}

	/**
	 * Index 0 holds the cellular and index 1 the Wi-Fi interface for three fixed Build.DEVICE
	 * codes; any other device gets null, which hasDeviceInterfaces reports as false.
	 */
	private static String[] getDeviceInterfaces()
	{
		String dev = Build.DEVICE;
		String[] result = null;

		if (dev.equals("GT-I9000"))
		{
			result = new String[] { "svnet0", "eth0" };
		} else if (dev.equals("GT-I9100"))
		{
			result = new String[] { "pdp0", "eth0" };
		} else if (dev.equals("K3"))
		{
			result = new String[] { "pdp_ip1", "eth0" };
		}

		return result;
	}

	/**
	 * Tries to find the WIFI interface name from /system/build.prop
	 */
	private static String readWifiInterfaceName()
	{
		String result = null;
		BufferedReader reader = null;
		try {
			// Matches a whole line such as wifi.interface=wlan0; the value may hold no whitespace,
			// so a trailing space stops the match, and the first matching line wins.
			Pattern pattern = Pattern.compile("^wifi\\.interface=(\\S+)$");

			reader = new BufferedReader(new FileReader("/system/build.prop"));

			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}

				Matcher matcher = pattern.matcher(line);
				if (matcher.matches()) {
					result = matcher.group(1);
					break;
				}
			}
		} catch (IOException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) try {
				reader.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Returns number of RX bytes measured for given interface name
	 */
	public static long getRxBytes(String ifaceName)
	{
		return readCounterFile(ifaceName, "/statistics/rx_bytes");
	}

	/**
	 * Returns number of TX bytes measured for given interface name
	 */
	public static long getTxBytes(String ifaceName)
	{
		return readCounterFile(ifaceName, "/statistics/tx_bytes");
	}

	/**
	 * Parses the first line of /sys/class/net/<iface><counterFile> as a long; a missing file, an
	 * empty file (null line) or non-numeric text all give -1.
	 */
	private static long readCounterFile(String iface, String counterFile)
	{
		RandomAccessFile reader = null;
		String path = "/sys/class/net/" + iface + counterFile;
		try
		{
			File file = new File(path);
			reader = new RandomAccessFile(file, "r");
			String line = reader.readLine();

			return Long.valueOf(line).longValue();
		} catch (Exception e)
		{
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		return -1L;
	}
}

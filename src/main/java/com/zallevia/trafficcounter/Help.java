/*
 * Preference screen built in code with three clickable entries, website, bug report and feature
 * request, each handled by its own listener class. The two mail helpers open a mail chooser with a
 * subject carrying the app's version name and a body that ends with diagnostic text from
 * buildDebugInfo. That text lists network interfaces with their byte counts, the interface names
 * the traffic counter uses for cell and Wi-Fi, its lastBytes value for incoming cell traffic, the
 * device, the SDK level and the phone type.
 */
package com.zallevia.trafficcounter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;

import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.InterfaceStats;
import com.zallevia.trafficcounter.counter.TrafficCounter;
import com.zallevia.trafficcounter.counter.TrafficStatsHelper;
import com.zallevia.util.AppInfo;

import java.util.Map;

public class Help extends PreferenceActivity {
    /**
     * Builds a SEND intent to the support address and wraps it in a chooser. The chooser is
     * started from the application context, which is why both intents carry
     * FLAG_ACTIVITY_NEW_TASK.
     */
    static void sendBugReport(Help help) {
        Intent intent = new Intent("android.intent.action.SEND");
        String subject = "TC Bug Report (" + AppInfo.getVersionName(help.trafficContext) + ", free)";
        String text = "What is your device name?\nWhat exactly is not working?\n\nDo not change the following text:\nThanks, Sam\n\n"
                + help.buildDebugInfo();
        intent.setType("plain/text");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, "Send mail...");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        help.trafficContext.startActivity(chooser);
    }

    /**
     * Same intent as sendBugReport, with a feature-request subject and body prompt.
     */
    static void sendFeatureRequest(Help help) {
        Intent intent = new Intent("android.intent.action.SEND");
        String subject = "TC Feature Request (" + AppInfo.getVersionName(help.trafficContext) + ", free)";
        String text = "Which feature would you like to see added?\n\nDo not change the following text:\nThanks, Sam\n\n"
                + help.buildDebugInfo();
        intent.setType("plain/text");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, "Send mail...");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        help.trafficContext.startActivity(chooser);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trafficContext = (TrafficContext)getApplicationContext();
        screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);
        Preference websitePref = new Preference(this);
        websitePref.setTitle("Website");
        websitePref.setSummary("Visit my website.");
        websitePref.setOnPreferenceClickListener(new WebsiteClickListener(this));
        screen.addPreference(websitePref);
        Preference reportBugPref = new Preference(this);
        reportBugPref.setTitle("Bug report");
        reportBugPref.setSummary("Report a bug.");
        reportBugPref.setOnPreferenceClickListener(new BugReportListener(this));
        screen.addPreference(reportBugPref);
        Preference requestFeaturePref = new Preference(this);
        requestFeaturePref.setTitle("Feature request");
        requestFeaturePref.setSummary("Request a new feature.");
        requestFeaturePref.setOnPreferenceClickListener(new FeatureRequestListener(this));
        screen.addPreference(requestFeaturePref);
    }

    final String buildDebugInfo() {
        // Keys are interface names, and each value is read as a Long byte count; the order of the
        // listing follows the map's key set.
        Map interfTrafficMap = InterfaceStats.getInterfaceTraffic();
        String interfNames[] = (String[])interfTrafficMap.keySet().toArray(new String[interfTrafficMap.keySet().size()]);
        String debugInfo = "INTERFS: ";
        int count = interfNames.length;
        for(int i = 0; i < count; i++) {
            String interfName = interfNames[i];
            long interfTraffic = ((Long)interfTrafficMap.get(interfName)).longValue();
            debugInfo = debugInfo + " " + interfName;
            // An interface with no traffic appears by name only: rmnet0 with 500 bytes and lo with
            // 0 give "INTERFS:  rmnet0(500) lo", with two spaces after the colon because each name
            // adds a leading space.
            if(interfTraffic > 0L)
                debugInfo = debugInfo + "(" + interfTraffic + ")";
        }

        TrafficCounter trafficCounter = new TrafficCounter(trafficContext);
        debugInfo = debugInfo + "\n" + "CELL" + ": " + trafficCounter.getInterfaceName(CounterType.CELL) + " " + "WIFI" + ": " + trafficCounter.getInterfaceName(CounterType.WIFI);
        long cellBytes = TrafficStatsHelper.getMobileRxBytes();
        // A positive system-wide mobile receive count means cell traffic can be read; otherwise
        // the line says no and lastBytes is not queried.
        if(cellBytes > 0L) {
            long cellTraffic = trafficCounter.lastBytes(CounterType.CELL, Direction.INCOMING);
            debugInfo = debugInfo + "\nCTRAF-CELL: " + cellTraffic;
        } else {
            debugInfo = debugInfo + "\nCTRAF-CELL: no";
        }
        debugInfo = debugInfo + "\nDEVICE: " + Build.DEVICE + " SDK: " + Build.VERSION.SDK_INT;
        // "phone" is the telephony service name, the same value as Context.TELEPHONY_SERVICE;
        // getPhoneType is reported as its integer constant.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
        debugInfo = debugInfo + "\nTYPE: " + telephonyManager.getPhoneType();
        return debugInfo;
    }

    private PreferenceScreen screen;
    TrafficContext trafficContext;
}

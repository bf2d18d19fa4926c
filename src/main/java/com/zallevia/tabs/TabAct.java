/*
 * Base activity for a tabbed screen: subclasses add tabs in createTabs by calling addTab, and each
 * tab's launch intent is stamped with a running tab_index. The screen opens on the tab named by
 * the launching intent's tab_index extra. A later TAB_FRONT intent both selects a tab and
 * rebroadcasts its index so that tab's child activity can react. recreateWithLayout rebuilds the
 * screen with another content layout.
 */
package com.zallevia.tabs;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.zallevia.trafficcounter.R;

import java.util.ArrayList;

public abstract class TabAct extends TabActivity implements TabHost.OnTabChangeListener {
    public TabHost tabHost;
    public Bundle savedInstanceState;

    private ArrayList tabSpecs;
    private ArrayList tabIntents;
    private Context appContext;
    /**
     * Index that the next addTab call stamps into its intent, equal to the number of tabs added
     * since the last setup.
     */
    private int tabIndex;
    private int contentLayout;

    public TabAct() {
        tabIndex = 0;
        tabSpecs = new ArrayList();
        tabIntents = new ArrayList();
        contentLayout = R.layout.tab_act_example;
    }

    public abstract void createTabs();

    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        setupTabs(savedInstanceState);
    }

    /**
     * Order matters: the content view must be set before the tab host is looked up, tabs must
     * exist before one is selected, and the change listener is attached last so the initial
     * selection does not reach onTabChanged.
     */
    private void setupTabs(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        appContext = getApplicationContext();
        setContentView(contentLayout);
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        createTabs();
        // A missing extra opens the first tab.
        int tabToFront = intent.getIntExtra("tab_index", 0);
        selectTab(tabToFront);
        tabHost.setOnTabChangedListener(this);
    }

    public final void recreateWithLayout(Bundle savedInstanceState, int contentLayout) {
        this.contentLayout = contentLayout;
        // The new tab host starts empty, so numbering starts again at 0.
        tabIndex = 0;
        setupTabs(savedInstanceState);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if(action != null && action.equals("com.zallevia.tabs.TAB_FRONT")) {
            // A missing extra gives -1; the broadcast still goes out with -1, and selectTab then
            // only logs.
            int tabToFront = intent.getIntExtra("tab_index", -1);
            Intent tabIntent = new Intent("com.zallevia.tabs.TAB_FRONT");
            tabIntent.putExtra("tab_index", tabToFront);
            appContext.sendBroadcast(tabIntent);
            selectTab(tabToFront);
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void selectTab(int tabToFront) {
        // Valid indices run from 0 to the tab count minus 1; with three tabs, 2 is selected, while
        // 3 or -1 is only logged.
        int max = tabHost.getTabWidget().getTabCount() - 1;
        if(max >= tabToFront && tabToFront >= 0) tabHost.setCurrentTab(tabToFront);
        else Log.e("tabs", "Tab: tab to front index out of bounds!");
    }

    public void onTabChanged(String tabId) {
    }

    public final void addTab(Intent intent, int iconRes) {
        LayoutInflater inflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.tab_bg_image, null);
        layout.setBackgroundResource(R.drawable.tab_bg_selector);

        ImageView icon = (ImageView)layout.findViewById(R.id.tabViewImage);
        icon.setImageResource(iconRes);

        // The tag is the icon resource id as text, so two tabs with the same icon get the same
        // tag.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("" + iconRes);
        tabSpec.setIndicator(layout);
        // The child activity reads this index back to match TAB_FRONT broadcasts; incrementing
        // once per tab makes it equal the tab's position for setCurrentTab.
        intent.putExtra("tab_index", tabIndex);
        tabIndex++;
        tabSpec.setContent(intent);
        tabSpecs.add(tabSpec);
        tabIntents.add(intent);
        tabHost.addTab(tabSpec);
    }
}

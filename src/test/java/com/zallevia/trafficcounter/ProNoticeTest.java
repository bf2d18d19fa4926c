/*
 * Runs each of four pro notices the same way. Each starter is called with a plain host activity,
 * and the activity it started is built from its intent. The test checks that btn_open launches the
 * tcpro store page without finishing the notice, and that btn_close finishes it.
 */
package com.zallevia.trafficcounter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallevia.trafficcounter.billing.ProBillingNotification;
import com.zallevia.trafficcounter.exclude.ProExcludeNotification;
import com.zallevia.trafficcounter.limit.ProLimitNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ProNoticeTest {

    @Test
    public void eachNoticeClosesAndOpensTheStoreLink() throws Exception {
        List<Consumer<Activity>> starters = Arrays.asList(
                ProNotification::showProNotification, ProBillingNotification::show,
                ProLimitNotification::start, ProExcludeNotification::start);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (Consumer<Activity> starter : starters) {
            starter.accept(host);
            // Reading the next started activity takes it off the queue, so each pass sees only its
            // own starter's intent.
            Intent start = shadowOf(host).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(start.getComponent().getClassName());
            Activity notice = Robolectric.buildActivity(type, start).setup().get();

            notice.findViewById(R.id.btn_open).performClick();
            Intent store = shadowOf(notice).getNextStartedActivity();
            // The class name is the failure message, so a failing notice is named.
            assertEquals(type.getName(), Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.zallevia.tcpro", store.getDataString());
            assertFalse(notice.isFinishing());

            notice.findViewById(R.id.btn_close).performClick();
            assertTrue(type.getName(), notice.isFinishing());
        }
    }
}

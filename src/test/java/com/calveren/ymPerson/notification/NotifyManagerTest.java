/*
 * Shows two notifications and replays their taps through the click activity to check what JS
 * hears. Each tap sends an openNotification event whose extras JSON carries that notification's
 * own type, opens MainActivity and finishes the click activity. The taps are replayed in reverse
 * order, 8 then 7, so the event order shows each intent kept its own type rather than the last one
 * shown.
 */
package com.calveren.ymPerson.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calveren.ymPerson.JsSide;
import com.calveren.ymPerson.MainActivity;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {

    @Test
    public void eachNotificationTapTellsJsItsOwnTypeAndClearAllRemovesThem() throws Exception {
        JsSide js = new JsSide();
        NotifyManager notify = js.module("NotifyManager");
        // notifyId arrives as the double 7.0 and becomes the notification's integer id 7, which
        // getNotification(7) looks up.
        notify.showNotification(JavaOnlyMap.of("ticker", "new", "title", "Door", "content", "Motion seen",
                "notifyId", 7.0, "type", 3));
        notify.showNotification(JavaOnlyMap.of("ticker", "new", "title", "Call", "content", "Someone rang",
                "notifyId", 8.0, "type", 2));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Door", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Motion seen", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A tap is simulated by starting NotifyClickActivity with the intent saved in the
        // notification's PendingIntent.
        Robolectric.buildActivity(NotifyClickActivity.class,
                shadowOf(shadowOf(nm).getNotification(8).contentIntent).getSavedIntent()).create();
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        ActivityController<NotifyClickActivity> click = Robolectric.buildActivity(NotifyClickActivity.class, tap).create();
        List<Object> events = js.events("openNotification", 2);
        // Event 0 comes from notification 8, type 2, and event 1 from notification 7, type 3.
        assertEquals("{\"type\":2}", ((ReadableMap) events.get(0)).getString("extras"));
        assertEquals("{\"type\":3}", ((ReadableMap) events.get(1)).getString("extras"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(click.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(click.get().isFinishing());

        notify.clearAll();
        // clearAll must remove both notifications, leaving none in the manager.
        assertEquals(0, shadowOf(nm).size());
    }
}

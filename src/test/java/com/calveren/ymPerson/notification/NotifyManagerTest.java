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

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {

    @Test
    public void notificationTapTellsJsItsTypeAndClearAllRemovesIt() throws Exception {
        JsSide js = new JsSide();
        NotifyManager notify = js.module("NotifyManager");
        notify.showNotification(JavaOnlyMap.of("ticker", "new", "title", "Door", "content", "Motion seen",
                "notifyId", 7.0, "type", 3));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Door", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Motion seen", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        ActivityController<NotifyClickActivity> click = Robolectric.buildActivity(NotifyClickActivity.class, tap).create();
        ReadableMap event = (ReadableMap) js.events("openNotification", 1).get(0);
        assertEquals("{\"type\":3}", event.getString("extras"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(click.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(click.get().isFinishing());

        notify.clearAll();
        assertEquals(0, shadowOf(nm).size());
    }
}

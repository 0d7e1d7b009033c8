package com.calvovik.irekon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageListenerServiceTest {

    /**
     * Field initialisers run for each test, since JUnit makes a new instance per test, so every
     * test gets its own service and an empty list of posted notifications.
     */
    private final MessageListenerService service = Robolectric.setupService(MessageListenerService.class);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void manifestRegistersTheServiceForWearableMessages() {
        Intent bind = new Intent("com.google.android.gms.wearable.BIND_LISTENER").setPackage(service.getPackageName());
        assertEquals(MessageListenerService.class.getName(),
                service.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
    }

    @Test
    public void notifyTodoPostsANotificationThatOpensTheWatchScreen() {
        service.onMessageReceived(new MessageEvent("/Irekon/notify-todo", "{\"questions_left\":3}".getBytes()));
        // The service must post under id 1; a notification under any other id leaves this null and
        // fails the title check.
        Notification notification = notifications.getNotification(1);
        assertEquals("Ireckon questions available!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have 3 new questions", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(WatchActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void otherPathsAndPayloadsWithoutACountPostNothing() {
        service.onMessageReceived(new MessageEvent("/Irekon/other", "{\"questions_left\":3}".getBytes()));
        // The path is right but the key is questions, not questions_left, so no count is found and
        // nothing may be posted.
        service.onMessageReceived(new MessageEvent("/Irekon/notify-todo", "{\"questions\":3}".getBytes()));
        assertEquals(0, notifications.size());
        assertNull(notifications.getNotification(1));
    }
}

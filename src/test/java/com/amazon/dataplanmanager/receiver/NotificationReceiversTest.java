/*
 * Exercises two receivers through real broadcasts. CallGetNextActionReceiver is expected to start
 * DPMActionService unless the household role property says CHILD, and NotificationActionReceiver
 * posts and cancels notifications described by intent extras. callGetNextAction sets the role and
 * clears the started services before broadcasting, so the service it returns was started by that
 * broadcast alone. forgetRoles clears the role after each test because system properties outlive a
 * test.
 */
package com.amazon.dataplanmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.R;
import com.amazon.dataplanmanager.activity.DataPlanManagerMainActivity;
import com.amazon.dataplanmanager.carrier.Carrier;
import com.amazon.dataplanmanager.service.DPMActionService;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(AppTestRunner.class)
public class NotificationReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void forgetRoles() {
        System.clearProperty("amazon.household.role.0");
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null role leaves the property as it is, which is unset only before any role was set in
     * this test; the test therefore checks the null case first.
     */
    private Intent callGetNextAction(String role) {
        if (role != null) {
            System.setProperty("amazon.household.role.0", role);
        }
        shadowOf(app).clearStartedServices();
        broadcast(new Intent(CallGetNextActionReceiver.ACTION_CALL_GET_NEXT_ACTION));
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void callGetNextActionStartsThePollForAnAdultOrUnknownProfileOnly() {
        assertEquals(DPMActionService.class.getName(), callGetNextAction(null).getComponent().getClassName());
        assertEquals(DPMActionService.class.getName(), callGetNextAction("ADULT").getComponent().getClassName());
        // CHILD starts no service, so nothing is queued.
        assertNull(callGetNextAction("CHILD"));
    }

    private Intent post(String title) {
        return new Intent(NotificationActionReceiver.ACTION_POST_NOTIFICATION)
                .putExtra(NotificationActionReceiver.EXTRA_TITLE, title)
                .putExtra(NotificationActionReceiver.EXTRA_MESSAGE, title + " message")
                .putExtra(NotificationActionReceiver.EXTRA_CARRIER, Carrier.VODAFONE_UK);
    }

    @Test
    public void postNotificationPostsWithTheCarrierIconUnderTheNextFreeIds() {
        // The first post asks for auto-cancel, the second does not, and neither gives an id.
        broadcast(post("first").putExtra(NotificationActionReceiver.EXTRA_AUTO_CANCEL, true));
        broadcast(post("second"));

        StatusBarNotification[] posted = notifications.getActiveNotifications();
        // Sorting by id makes posted[0] the first post whatever order the manager returns.
        Arrays.sort(posted, Comparator.comparingInt(StatusBarNotification::getId));
        assertEquals(2, posted.length);
        // No explicit id was given, so the two are expected to take consecutive free ids.
        assertEquals(posted[0].getId() + 1, posted[1].getId());
        Notification first = posted[0].getNotification();
        assertEquals("first", shadowOf(first).getContentTitle());
        assertEquals("first message", shadowOf(first).getContentText());
        assertEquals(R.drawable.vodafone_logo, first.getSmallIcon().getResId());
        // The content intent's last saved intent is the one that opens the main activity, marked
        // as launched from NOTIFICATION.
        Intent[] opens = shadowOf(first.contentIntent).getSavedIntents();
        Intent main = opens[opens.length - 1];
        assertEquals(DataPlanManagerMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("NOTIFICATION", main.getStringExtra("LaunchFrom"));
        // The post without auto-cancel gets no content intent.
        assertNull(posted[1].getNotification().contentIntent);
    }

    @Test
    public void cancelNotificationCancelsTheIdAndAnotherActionIsLogged() {
        // An explicit id, here 7, is used instead of the next free one.
        broadcast(post("mine").putExtra(NotificationActionReceiver.EXTRA_NOTIFICATION_ID, 7));
        assertEquals("mine", shadowOf(notifications.getNotification(7)).getContentTitle());

        broadcast(new Intent(NotificationActionReceiver.ACTION_CANCEL_NOTIFICATION)
                .putExtra(NotificationActionReceiver.EXTRA_NOTIFICATION_ID, 7));
        assertEquals(0, notifications.size());

        // An unknown action is passed straight to a new receiver, which is expected to log exactly
        // one error ending with the action's name.
        new NotificationActionReceiver().onReceive(app, new Intent("com.amazon.dataplanmanager.action.OTHER"));
        assertEquals(1, ShadowLog.getLogsForTag("DataPlanManager.NotificationActionReceiver").stream()
                .filter(log -> log.type == Log.ERROR && log.msg.endsWith("action.OTHER")).count());
    }
}

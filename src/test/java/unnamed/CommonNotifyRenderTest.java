/*
 * Drives CommonNotifyRender through each kind of push. Action pushes can be stale, come from an
 * unknown device, or arrive over a foreground activity; notices can arrive over a dialog-style
 * activity or with the app in the background. Each case is judged by what the shadows record
 * afterwards: the notifications posted and their channels, the intent a notification opens, the
 * activity started and the popup shown. push() dates every push from its age, and the
 * RecordingProvider routes supply the activities that get opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tuya.push.pushmanager.R;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.push.pushmanager.notify.parser.CommonNotify;
import com.tuya.smart.push.pushmanager.notify.parser.INotify;
import com.tuya.smart.push.pushmanager.notify.parser.NotifyBean;
import com.tuya.smart.push.pushmanager.view.PopDialogActivity;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuyasmart.stencil.app.Constant;
import com.tuyasmart.stencil.app.StencilApp;
import com.tuyasmart.stencil.component.media.PlayMediaEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonNotifyRenderTest {

    /**
     * Its local class name marks it as one of the dialog-style activities.
     */
    public static class UserTipsActivity extends Activity {
    }

    /**
     * The cast requires the manifest's application class to be StencilApp.
     */
    private final StencilApp app = (StencilApp) RuntimeEnvironment.getApplication();
    private final CommonNotifyRender render = new CommonNotifyRender();

    @Before
    public void setUp() {
        // The routes' activities, known to the package manager so that "match" gives a parent stack.
        for (Class<?> route : new Class<?>[]{RecordingProvider.Match.class, RecordingProvider.MessageCenter.class, RecordingProvider.DoorBell.class}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, route));
        }
        // Registers device "known" with the SDK's data instance, so pushes for it count as coming
        // from a known device, while pushes for "stranger" don't.
        DeviceBean known = new DeviceBean();
        known.setDevId("known");
        TuyaHomeSdk.getDataInstance().addDeviceBean(known);
        // No activity is in front at the start, so pushes are handled as in the background until a
        // test builds one.
        Constant.setForeActivity(null);
    }

    /**
     * The time is now minus age in milliseconds, so an age of 30000 dates the push 30 seconds
     * back. The msgId is built from that time, so two pushes made in the same millisecond share
     * one msgId.
     */
    private static INotify push(String dataType, PlayMediaEnum media, Intent intent, long age, String devId, boolean launchOnly) {
        String time = String.valueOf(System.currentTimeMillis() - age);
        return new CommonNotify(true, true, new NotifyBean(media, 7, "Front door", "Someone rang", intent, time,
                "doorbell", devId, "msg-" + time, dataType, launchOnly));
    }

    private static Intent intent(Class<?> target) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from the application context.
        return new Intent(RuntimeEnvironment.getApplication(), target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The intent that the notification opens, last on its back stack.
     */
    private static Intent opened(Notification notification) {
        // The earlier saved intents form the back stack, and the target is the last one.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * An action push 30 seconds old shows nothing. A fresh one from an unknown device becomes a
     * notification. One from a known device, with an activity in front, becomes a popup.
     */
    @Test
    public void actionPushes() {
        render.render(app, push("action", PlayMediaEnum.DOOR_BELL, intent(Activity.class), 30000, "known", false));
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent pushIntent = intent(Activity.class).putExtra("devId", "stranger");
        render.render(app, push("action", PlayMediaEnum.DOOR_BELL, pushIntent, 0, "stranger", false));
        // The door bell media selects the "doorbell" channel, and the notification opens the
        // message center carrying the push's devId.
        Notification doorbell = notifications().get(0);
        assertEquals("doorbell", doorbell.getChannelId());
        assertEquals(RecordingProvider.MessageCenter.class.getName(), opened(doorbell).getComponent().getClassName());
        assertEquals("stranger", opened(doorbell).getStringExtra("devId"));
        // Without media, the channel falls back to "default_channle".
        render.render(app, push("action", null, pushIntent, 0, "stranger", false));
        assertEquals("default_channle", notifications().get(0).getChannelId());

        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        INotify known = push("action", PlayMediaEnum.DOOR_BELL, intent(Activity.class), 0, "known", false);
        // With front built and set up, the known device's push shows a popup holding the push's
        // title and content.
        render.render(app, known);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Front door", ((TextView) popup.getContentView().findViewById(R.id.push_title)).getText().toString());
        assertEquals("Someone rang", ((TextView) popup.getContentView().findViewById(R.id.push_content)).getText().toString());
        // Rendering the same push again leaves the same popup window, and no activity is started
        // in either case.
        render.render(app, known);
        assertSame(popup, shadowOf(app).getLatestPopupWindow());
        assertNull(shadowOf(front).getNextStartedActivity());
    }

    /**
     * With a UserTipsActivity in front, the push opens PopDialogActivity and passes the media type
     * in the "bundle" extra. Built from that intent, the dialog shows the title and content.
     */
    @Test
    public void popupOverADialogStyleActivityIsAPopDialogActivity() {
        UserTipsActivity front = Robolectric.buildActivity(UserTipsActivity.class).setup().get();
        render.render(app, push("notice", PlayMediaEnum.COMMON, null, 0, null, false));
        Intent started = shadowOf(front).getNextStartedActivity();
        assertEquals(PopDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PlayMediaEnum.COMMON.type, started.getBundleExtra("bundle").getInt("type"));
        // A push without media still goes to PopDialogActivity.
        render.render(app, push("notice", null, null, 0, null, false));
        assertEquals(PopDialogActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());

        PopDialogActivity dialog = Robolectric.buildActivity(PopDialogActivity.class, started).setup().get();
        assertEquals("Front door", ((TextView) dialog.findViewById(R.id.push_title)).getText().toString());
        assertEquals("Someone rang", ((TextView) dialog.findViewById(R.id.push_content)).getText().toString());
    }

    /**
     * With nothing in front, a door bell intent is started at once, a plain intent becomes a
     * notification, and a launch-only push starts its intent without posting a notification.
     */
    @Test
    public void pushesInTheBackground() {
        // With devId "known" and type "doorbell", the push is started as the DoorBell activity,
        // with the push's title in its "title" extra.
        Intent camera = intent(Activity.class).putExtra("devId", "known").putExtra("type", "doorbell");
        render.render(app, push("notice", PlayMediaEnum.DOOR_BELL, camera, 0, null, false));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordingProvider.DoorBell.class.getName(), started.getComponent().getClassName());
        assertEquals("Front door", started.getStringExtra("title"));

        Intent plain = intent(RecordingProvider.MessageCenter.class);
        render.render(app, push("notice", PlayMediaEnum.COMMON, plain, 0, null, false));
        Notification notification = notifications().get(0);
        assertEquals("common", notification.getChannelId());
        // The notification opens the push's own intent, whose component is the message center.
        assertEquals(plain.getComponent(), opened(notification).getComponent());
        assertNull(shadowOf(app).getNextStartedActivity());

        render.render(app, push("notice", PlayMediaEnum.COMMON, plain, 0, null, true));
        // launchOnly starts the given intent object itself, and the count stays at 1, so no
        // notification is added.
        assertSame(plain, shadowOf(app).getNextStartedActivity());
        assertEquals(1, notifications().size());

        // A push without media, on the fallback channel, which exists.
        render.render(app, push("notice", null, plain, 0, null, false));
        assertEquals("default_channle", notifications().get(0).getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default_channle"));
    }

    /**
     * Type 15 is DOOR_BELL's code and maps to that constant's channel; 99 matches no PlayMediaEnum
     * and so falls back.
     */
    @Test
    public void getChannelIdFallsBackForAnUnknownType() {
        assertEquals("doorbell", render.getChannelId(15));
        assertEquals("default_channle", render.getChannelId(99));
    }
}

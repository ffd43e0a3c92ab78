/*
 * Renders an incoming push as a popup over the foreground activity, as a started activity, or as a
 * system notification. render first creates the notification channels on Android O and later, then
 * branches on the data type. "action" pushes, and other pushes whose intent carries devId and
 * type, are dropped when older than 20 seconds and are tied to a device lookup. The remaining
 * pushes depend only on whether a foreground activity exists. The context passed to render must be
 * the StencilApp, and it is kept in a field that createNotificationChannel reads.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.tuya.push.pushmanager.R;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.push.pushmanager.notify.parser.INotify;
import com.tuya.smart.push.pushmanager.notify.render.IRender;
import com.tuya.smart.push.pushmanager.view.PopDialogActivity;
import com.tuya.smart.push.pushmanager.view.TuyaPopWindow;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuyasmart.stencil.app.Constant;
import com.tuyasmart.stencil.app.StencilApp;
import com.tuyasmart.stencil.component.media.MediaUtils;
import com.tuyasmart.stencil.component.media.PlayMediaEnum;
import com.tuyasmart.stencil.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonNotifyRender implements IRender {
    /**
     * Set at the start of each render call; createNotificationChannel reads it, so channels can
     * only be created after this assignment.
     */
    Context context;
    /**
     * Static and shared across instances. In this class it is only read, by the duplicate check on
     * action pushes.
     */
    public volatile static List<Map<String, String>> pendingMessages = new ArrayList<Map<String, String>>();
    /**
     * Parallel arrays: channelIds[i] names the channel whose sound comes from
     * PlayMediaEnum.to(channelTypes[i]), and getChannelId maps a media type back to its id. Both
     * arrays must keep the same length and order. Example: type 13 maps to "longbell".
     */
    public static final String[] channelIds = {"common", "shortbell", "longbell", "doorbell"};
    public static final int[] channelTypes = {100, 12, 13, 15};

    @Override
    public void render(Context context, INotify notify) {
        // The cast comes first, so a Context that is not a StencilApp fails here with
        // ClassCastException before anything is shown.
        StencilApp stencilApp = (StencilApp) context;
        this.context = context;
        String dataType = notify.getNotifyBean().getDataType();
        // Channels are recreated on every render. On Android, creating a channel with an existing
        // id does not change the sound or vibration it was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int length = channelIds.length;
            for (int i = 0; i < length; i ++) {
                createNotificationChannel(channelIds[i], channelIds[i], NotificationManager.IMPORTANCE_HIGH, PlayMediaEnum.to(channelTypes[i]).medialFile);
            }
            // Fallback channel for pushes with no media or with a media type not listed in
            // channelTypes.
            createNotificationChannel("default_channle", "default_channle", NotificationManager.IMPORTANCE_HIGH, PlayMediaEnum.COMMON.medialFile);
        }


        // Action pushes go through a stale check, a device lookup and a duplicate check. They are
        // then shown as a popup when the app is in the foreground, or their own intent is launched
        // otherwise.
        if (TextUtils.equals(dataType, "action")) {
            long now = System.currentTimeMillis();
            // getTime() must hold a decimal number of milliseconds, or parseLong throws out of this
            // method. Example: now 1,000,050,000 minus 1,000,025,000 gives 25,000, which exceeds
            // 20,000, so the push is dropped.
            long sendTime = Long.parseLong(notify.getNotifyBean().getTime());

            // pushes older than 20 seconds are ignored
            if (now - sendTime > 20000) {
                L.d("CommonRender push", "超时");
                return;
            }

            // When the devId has no DeviceBean, only a doorbell push arriving while there is no
            // foreground activity gets a notification. Every other case in this block returns with
            // nothing shown.
            DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(notify.getNotifyBean().getDevId());
            if (bean == null) {
                L.d("CommonRender push", "bean == null");

                // getType() must be non-null here, because equals is called on it directly.
                if (Constant.getForeActivity() == null && notify.getNotifyBean().getType().equals("doorbell")) {
                    L.d("CommonRender push", "后台，而且是门铃类型");

                    Notification notification;
                    Notification.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        // The channel comes from the media type through getChannelId. A push
                        // without media falls back to default_channle.
                        String channelId = notify.getNotifyBean().getMedia() != null ? getChannelId(notify.getNotifyBean().getMedia().type) : "default_channle";
                        mBuilder = new Notification.Builder(context, channelId);
                    } else {
                        mBuilder = new Notification.Builder(context);
                    }
                    // setOnlyAlertOnce(true) keeps a re-posted notification with the same id from
                    // alerting again. The non-action notification below uses false.
                    mBuilder.setSmallIcon(stencilApp.getPushIconResId())
                            .setContentTitle(notify.getNotifyBean().getTitle())
                            .setContentText(notify.getNotifyBean().getContent())
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setPriority(Notification.PRIORITY_MAX);

                    if (notify.isVibrate()) {
                        // The pattern is in milliseconds and starts with a delay: wait 300,
                        // vibrate 1000, wait 300, vibrate 1000.
                        mBuilder.setVibrate(new long[]{300, 1000, 300, 1000});
                    }
                    // 播放铃声
                    if (notify.isRing() && notify.getNotifyBean().getMedia() != null) {
                        // The media is played directly here, on top of any channel sound, and only
                        // when the push carries media.
                        MediaUtils.playMedia(context, false, notify.getNotifyBean().getMedia());
                    }
                    // The tap target is a new intent to the messageCenter activity, filled from
                    // the push intent's devId and type extras. The push intent is not launched
                    // itself.
                    if (notify.getNotifyBean().getIntent() != null) {
                        Intent intent = new Intent();
                        intent.setClass(StencilApp.context, ActionRouter.getInstance().getActivityClass("messageCenter"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("devId", notify.getNotifyBean().getIntent().getStringExtra("devId"));
                        intent.putExtra("extra_camera_type", notify.getNotifyBean().getIntent().getStringExtra("type"));
                        intent.putExtra("msgid", notify.getNotifyBean().getId());
                        intent.putExtra("title", notify.getNotifyBean().getTitle());
                        intent.putExtra("content", notify.getNotifyBean().getContent());
                        L.i("CommonRender push", intent + "");
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        // addParentStack adds the parents declared in the manifest for the "match"
                        // activity, so Back after a tap returns through them.
                        stackBuilder.addParentStack(ActionRouter.getInstance().getActivityClass("match"));
                        stackBuilder.addNextIntent(intent);
                        // getId() is both the request code and the notification id. A later push with
                        // the same value replaces the shown notification and, through
                        // FLAG_UPDATE_CURRENT, the extras of the earlier PendingIntent.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                                notify.getNotifyBean().getId(),
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                        mBuilder.setContentIntent(resultPendingIntent);
                    }

                    notification = mBuilder.build();
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify(notify.getNotifyBean().getId(), notification);
                }


                // Reached whether or not a notification was posted, so an unknown device never
                // reaches the popup or launch code below.
                return;
            }

            // A push that isMessageExist finds in pendingMessages for the same getMsgId() and getTime() values
            // is dropped.
            if (PushMessageUtils.getInstance().isMessageExist(pendingMessages, "" + notify.getNotifyBean().getMsgId(), notify.getNotifyBean().getTime())) {
                L.d("CommonRender push", "msg id存在");
                return;
            }

            L.e("CommonRender push", "push doorbell start");
            // When the app is in the foreground a popup is shown. Otherwise the push's own intent
            // is launched as it is, and a push without an intent is only logged.
            if (PushMessageUtils.isAppForeground()) {
                showPopup(notify);
            } else {
                if (notify.getNotifyBean().getIntent() != null) {
                    context.startActivity(notify.getNotifyBean().getIntent());
                } else {
                    L.e("CommonRender push", "error start activity ,intent =null");
                }
            }
        } else {

            // Non-action pushes whose intent carries both devId and type take the doorbell-style
            // path. All others become a popup, a launch or a notification.
            Intent intent = notify.getNotifyBean().getIntent();
            if (intent != null && intent.hasExtra("devId") && intent.hasExtra("type")) {
                long now = System.currentTimeMillis();
                // This is the same 20-second staleness rule as the action branch, with the same
                // requirement that getTime() parse as a long.
                long sendTime = Long.parseLong(notify.getNotifyBean().getTime());
                if (now-sendTime>20000){
                    return;
                }
                DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(intent.getStringExtra("devId"));
                // In this branch a push for an unknown device is dropped without any notification.
                if (bean != null) {
                    // Both checks must pass for a popup. Otherwise the camera doorbell activity is
                    // started even if the app is open.
                    if (Constant.getForeActivity() != null && PushMessageUtils.isAppForeground()) {
                        L.d("CommonRender push", "getForeActivity true");
                        showPopup(notify);

                    } else {

                        // The received intent is retargeted to the activity registered as
                        // "camera_door_bell" and keeps its own extras.
                        intent.setClass(StencilApp.context, ActionRouter.getInstance().getActivityClass("camera_door_bell"));
                        if (notify.getNotifyBean().getIntent()!=null) {
                            intent.putExtras(notify.getNotifyBean().getIntent());
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("devId", intent.getStringExtra("devId"));
                        // type is copied to extra_camera_type, and msgid, title and content are
                        // added for the started activity to read.
                        intent.putExtra("extra_camera_type", intent.getStringExtra("type"));
                        intent.putExtra("msgid", notify.getNotifyBean().getId());
                        intent.putExtra("title", notify.getNotifyBean().getTitle());
                        intent.putExtra("content", notify.getNotifyBean().getContent());
                        context.startActivity(intent);
                    }
                }
            } else {
                // When isLaunchOnly() is true, the push skips both popup and notification and only launches
                // its intent, if there is one.
                if (notify.getNotifyBean().isLaunchOnly()) {
                    if (notify.getNotifyBean().getIntent() != null) {
                        context.startActivity(notify.getNotifyBean().getIntent());
                    }
                    return;
                }
                // Only the foreground activity decides here. isAppForeground is not consulted,
                // unlike in the two paths above.
                if (Constant.getForeActivity() != null) {
                    L.d("CommonRender push", "getForeActivity true");
                    showPopup(notify);
                } else {
                    Notification notification;
                    Notification.Builder mBuilder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        String channelId = notify.getNotifyBean().getMedia() != null ? getChannelId(notify.getNotifyBean().getMedia().type) : "default_channle";
                        mBuilder = new Notification.Builder(context, channelId);
                    } else {
                        mBuilder = new Notification.Builder(context);
                    }
                    mBuilder.setSmallIcon(stencilApp.getPushIconResId())
                            .setContentTitle(notify.getNotifyBean().getTitle())
                            .setContentText(notify.getNotifyBean().getContent())
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(false)
                            .setPriority(Notification.PRIORITY_MAX);

                    if (notify.isVibrate()) {
                        mBuilder.setVibrate(new long[]{300, 1000, 300, 1000});
                    }
                    // 播放铃声
                    if (notify.isRing() && notify.getNotifyBean().getMedia() != null) {
                        MediaUtils.playMedia(context, false, notify.getNotifyBean().getMedia());
                    }
                    if (notify.getNotifyBean().getIntent() != null) {
                        // Here the push intent itself becomes the tap target, unlike the doorbell
                        // notification above, which builds a messageCenter intent.
                        Intent intent2 = notify.getNotifyBean().getIntent();

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addParentStack(ActionRouter.getInstance().getActivityClass("match"));
                        stackBuilder.addNextIntent(intent2);
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                                notify.getNotifyBean().getId(),
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                        mBuilder.setContentIntent(resultPendingIntent);
                    }

                    notification = mBuilder.build();
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.notify(notify.getNotifyBean().getId(), notification);

                }
            }
        }
    }

    /**
     * Requires Constant.getForeActivity() to be non-null, since it is dereferenced several times.
     * A foreground activity whose local class name contains one of the listed names gets a
     * PopDialogActivity; any other gets a TuyaPopWindow.
     */
    private void showPopup(INotify notify) {
        // The layout is inflated with a null parent, so the layout params of its root view are not
        // applied.
        View contentView = LayoutInflater.from(Constant.getForeActivity()).inflate(R.layout.push_custom_layout, null);

        L.d("CommonRender push", "foreActivity=" + Constant.getForeActivity().getLocalClassName());

        List<String> dialogStyleActivity = new ArrayList<String>();
        dialogStyleActivity.add("MatrixSceneExecuteActivity");
        dialogStyleActivity.add("SceneZigbeeValidateActivity");
        dialogStyleActivity.add("DeviceGatewayChooseActivity");
        dialogStyleActivity.add("UserTipsActivity");

        boolean isInDialogStyleActivity = false;
        // This is a substring match on the local class name, so any name containing a listed entry
        // also counts. The loop does not stop at the first hit, but the result is the same.
        for (int i = 0; i < dialogStyleActivity.size(); i++) {
            if (Constant.getForeActivity().getLocalClassName().contains(dialogStyleActivity.get(i))) {
                isInDialogStyleActivity = true;
            }
        }

        if (isInDialogStyleActivity) {
            Intent intent = new Intent(Constant.getForeActivity(), PopDialogActivity.class);
            // PopDialogActivity receives title, content and, only when media is present, type, all
            // inside one bundle extra named "bundle".
            Bundle bundle = new Bundle();
            bundle.putString("title", notify.getNotifyBean().getTitle());
            bundle.putString("content", notify.getNotifyBean().getContent());
            if (notify.getNotifyBean().getMedia() != null) {
                bundle.putInt("type", notify.getNotifyBean().getMedia().type);
            }
            intent.putExtra("bundle", bundle);
            ActivityUtils.startActivity(Constant.getForeActivity(), intent, 0, false);
        } else {
            TuyaPopWindow tuyaPopWindow = new TuyaPopWindow(contentView, Constant.getForeActivity(), notify);
            if (!tuyaPopWindow.isShowing()) {
                L.d("CommonRender push", "show notification");
                tuyaPopWindow.show();
            }
        }
    }

    /**
     * Valid only on Android O and later; callers must check SDK_INT first, as render() does. soundPath
     * is parsed as a URI exactly as given.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance, String soundPath) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setSound(Uri.parse(soundPath), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.setVibrationPattern(new long[]{300, 1000, 300, 1000});
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Linear search over channelTypes. Example: 15 returns "doorbell", while a type not in the
     * table, such as 99, returns "default_channle".
     */
    public String getChannelId(int type) {
        String channelId = "default_channle";
        int length = channelIds.length;
        for (int i = 0; i < length; i ++) {
            if (type == channelTypes[i]) {
                channelId = channelIds[i];
                break;
            }
        }
        return channelId;
    }
}

/*
 * Keeps one instance per application context. Once started, that instance registers a receiver for
 * screen-on broadcasts, and on each broadcast it posts five notify events to the default EventBus.
 * Each event carries a callback that only logs whether that notification was skipped or shown.
 * check() separately answers whether a notification fires on an action right now: it returns true
 * only when the notification's action matches and that action is screen-on with the device
 * interactive.
 */
package notifytrigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import de.greenrobot.event.EventBus;

import events.HintVideoNotifyEvent;
import events.NotifyCallback;
import events.StickManNotifyEvent;
import events.VideoLikeNotifyEvent;
import events.WelcomeBackNotifyEvent;

import reward.RewardNotifyEvent;

/**
 * Each time the screen turns on, posts the notify events; their handlers decide which notification,
 * if any, shows. check() tells whether a notification fires on an action that holds now.
 */
public class NotificationTrigger {
    private static final String TAG = "NotificationTrigger";
    private static NotificationTrigger sInstance;

    private final Context context;
    private boolean started;

    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                postNotifyEvents();
            }
        }
    };

    private NotificationTrigger(Context context) {
        this.context = context;
    }

    public static synchronized NotificationTrigger getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity, so a different application context builds a fresh
        // instance whose started flag is false.
        if (sInstance == null || sInstance.context != appContext) {
            sInstance = new NotificationTrigger(appContext);
        }
        return sInstance;
    }

    /** Listens for the screen turning on; only once. */
    public synchronized void start() {
        // Without this guard, a second call would register the receiver again and every event
        // would be posted twice per screen-on.
        if (started) {
            return;
        }
        started = true;
        context.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public boolean check(TriggerNotification notification, TriggerAction action) {
        if (!notification.firesOn(action)) {
            return false;
        }
        // Any action other than screen-on yields false, even when the notification fires on it.
        if (Intent.ACTION_SCREEN_ON.equals(action.getAction())) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive tells whether the screen is on at this moment, so a screen-on check
            // made after the screen went off returns false.
            return powerManager.isInteractive();
        }
        return false;
    }

    private void postNotifyEvents() {
        EventBus bus = EventBus.getDefault();
        bus.post(new StickManNotifyEvent(logCallback("stickman")));
        bus.post(new VideoLikeNotifyEvent(logCallback("video_like")));
        bus.post(new RewardNotifyEvent(logCallback("reward")));
        bus.post(new HintVideoNotifyEvent(logCallback("hint")));
        bus.post(new WelcomeBackNotifyEvent(logCallback("welcome_back")));
    }

    private static NotifyCallback logCallback(final String name) {
        return new NotifyCallback() {
            @Override
            public void onSkipped() {
                Log.d(TAG, name + " skipped");
            }

            @Override
            public void onNotified() {
                Log.d(TAG, name + " notified");
            }
        };
    }
}

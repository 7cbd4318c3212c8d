/*
 * Shared fixture for the notification tests. Before each test it binds to the running
 * MyApplication and its NotificationManager, clears UnityPlayerActivity.mIsRunning and turns the
 * screen on. After each test it unregisters the application from the default EventBus and restores
 * the time zone. Tests seed state with putInt and putLong, drive the app with screenOn, and read
 * results with posted, only and title.
 */
package notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belbera.sim.game.cash.MyApplication;
import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;

import java.time.Duration;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;

import app.cash.helpers.PrefsHelper;
import de.greenrobot.event.EventBus;

/** The running app, its screen and its posted notifications, for the notification tests. */
abstract class NotifyTestBase {
    static final long MINUTE = 60 * 1000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;

    Context app;
    NotificationManager manager;
    private TimeZone savedZone;

    @Before
    public void setUpApp() {
        // Saved so that the zone change made by setLocalTimeOfDay cannot leak into later tests.
        savedZone = TimeZone.getDefault();
        app = MyApplication.instance;
        manager = app.getSystemService(NotificationManager.class);
        // Reset so that a value left by an earlier test cannot carry over.
        UnityPlayerActivity.mIsRunning = false;
        setScreen(true);
    }

    @After
    public void tearDownApp() {
        // The default bus outlives the test's application.
        EventBus.getDefault().unregister(MyApplication.instance);
        TimeZone.setDefault(savedZone);
    }

    void setScreen(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
    }

    /** The screen turns on, and the main looper runs past the handlers' delays. */
    void screenOn() {
        setScreen(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Five seconds of looper time lets handler callbacks posted with delays run before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Makes the local time of day now equal to localTimeOfDay, by the default time zone. */
    static void setLocalTimeOfDay(long localTimeOfDay) {
        // The wanted time of day minus the current UTC time of day. For example, UTC 23:50 with
        // 00:15 wanted gives −23 h 35 m, which the next lines shift by a day to +25 minutes.
        long offset = localTimeOfDay - Math.floorMod(System.currentTimeMillis(), DAY);
        // Keeps the offset within ±12 hours by moving it a day either way.
        if (offset > 12 * HOUR) offset -= DAY;
        if (offset < -12 * HOUR) offset += DAY;
        // A fixed-offset zone with no daylight saving, so local time stays exactly as set.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    Notification only() {
        List<Notification> all = posted();
        org.junit.Assert.assertEquals(1, all.size());
        return all.get(0);
    }

    String title(Notification notification) {
        // Inflates the notification's custom RemoteViews into a throwaway parent so the title
        // TextView can be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    void putInt(String key, int value) {
        PrefsHelper.putInt2(app, key, value);
    }

    void putLong(String key, long value) {
        PrefsHelper.putLong2(app, key, value);
    }
}

/*
 * Builds the tracking configuration from Config values and starts tracking for a context.
 * configure() fills a TrackingConfig and attaches an event reporter that relays non-empty event
 * names with their bundle to the Firebase analytics helper. It then registers a LogDispatcher
 * holding an EventLogger with the shared TrackingHub. Only after that does it initialise
 * TrackingManager with the config, so the dispatcher is registered before init runs.
 */
package app.cash.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbera.sim.game.cash.analytics.FirebaseAnalyticsHelper;

import dispatch.LogDispatcher;
import listeners.EventReporter;
import listeners.TrackingCallback;
import loggers.EventLogger;
import tracking.TrackingConfig;
import tracking.TrackingHub;
import tracking.TrackingManager;

public class AnalyticsSetup {

    private Context context;

    public AnalyticsSetup(Context context) {
        this.context = context;
    }

    public void configure() {
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB cache limit.
        TrackingConfig appLoggerConfig = new TrackingConfig()
                .withSetting1(Config.setting1)
                .withSetting2(Config.setting2)
                .withSetting3(Config.setting3)
                .withMaxCacheSize(52428800L)
                .withSetting9(Config.setting9)
                .withSetting5(Config.setting5)
                .withSetting6(Config.setting6)
                .withSetting7(Config.setting7)
                .withSetting4(Config.setting4)
                .withParameter(Config.setting11, "167")
                .withPrimaryPair(Config.setting2, Config.setting13)
                .withSecondaryPair(Config.setting2, Config.setting13);
        appLoggerConfig.withCallback(new TrackingCallback() {
        });
        appLoggerConfig.withEventReporter(new EventReporter() {
            @Override
            public void onEvent(String s, Bundle bundle) {
                // Empty or null names are dropped, and the helper is obtained for the context
                // before the static send call.
                if (!TextUtils.isEmpty(s)) {
                    FirebaseAnalyticsHelper.getInstance(context);
                    FirebaseAnalyticsHelper.sendEvent(s, bundle);
                }
            }
        });

        LogDispatcher firebaseLoggerConfig = new LogDispatcher(context, 8);
        firebaseLoggerConfig.addLogger(new EventLogger(context));

        TrackingHub.getInstance().addDispatcher(firebaseLoggerConfig);
        TrackingManager.with(context).init(appLoggerConfig);
    }
}

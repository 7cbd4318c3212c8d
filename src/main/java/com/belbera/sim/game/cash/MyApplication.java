/*
 * Sets up process-wide services when the app starts, builds OkHttp clients, and decides for each
 * notify event posted on the default EventBus whether to show a local notification. onCreate
 * assigns the static instance first, and both client factories read it for system services and the
 * cache directory, so they must not run before onCreate. Each onEventMainThread handler except the
 * ReUpdateEvent one runs a chain of UserNotificationManager checks. It then calls exactly one of
 * onNotified or onSkipped on the event's callback, and calls neither when the event or its
 * callback is null. All but the StickManNotifyEvent handler wait a fixed delay first, and some
 * handlers write the result into static fields of UnityPlayerActivity.
 */
package com.belbera.sim.game.cash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import com.facebook.ads.AudienceNetworkAds;
import com.belbera.sim.game.cash.analytics.AnalyticsHelper;
import com.belbera.sim.game.cash.notification.UserNotificationManager;
import com.belbera.sim.game.cash.service.SyncService;
import com.belbera.sim.game.cash.service.SyncServiceJbS;
import com.belbera.sim.game.cash.util.Utility;
import com.unity3d.player.UnityPlayer;

import de.greenrobot.event.EventBus;

import events.HintVideoNotifyEvent;
import events.ReUpdateEvent;
import events.StickManNotifyEvent;
import events.VideoLikeNotifyEvent;
import events.WelcomeBackNotifyEvent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import notification.HintNotifier;
import notification.RewardNotifier;
import notification.StickmanNotifier;
import notification.VideoCommentNotifier;
import notification.WelcomeBackNotifier;

import reward.RewardNotifyEvent;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.cash.helpers.AnalyticsSetup;

public class MyApplication extends Application {
    /**
     * Assigned at the start of onCreate and null before that. Static helpers that dereference it,
     * including the client factories and PurchaseHandler's prefs lookup, must run after that
     * point.
     */
    public static MyApplication instance;
    private static final Interceptor timingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            System.nanoTime();

            Response response = chain.proceed(request);

            System.nanoTime();

            return response;
        }
    };

    /**
     * Starts from the builder returned by the m3.b_2 call chain, which receives the network
     * checker below. It then adds a 10 s read timeout, a 5 s connect timeout, an m3.a_2
     * interceptor built from the application context, and a disk cache.
     */
    public static OkHttpClient createHttpClient() {
        // Returns false when there is no active network or the active one is not available, and
        // true otherwise.
        m3.b_2.d_2 connectionChecker = new m3.b_2.d_2() {
            @Override
            public boolean a() {
                ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable()) {
                    return false;
                }

                return true;
            }
        };
        OkHttpClient.Builder builder = m3.b_2.d(new OkHttpClient.Builder())
                .e(30, TimeUnit.MINUTES)
                .b(connectionChecker)
                .a();
        final File httpCacheDirectory = new File(instance.getCacheDir(), ".cache");
        // 1024 * 1024 * 10 = 10,485,760 bytes, which is the size cap of the cache directory under
        // cacheDir/.cache.
        okhttp3.Cache cache = new okhttp3.Cache(httpCacheDirectory, 1024 * 1024 * 10);

        builder.readTimeout(10000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .addInterceptor(new m3.a_2(instance.getApplicationContext()));

        // Only this factory attaches the cache to its builder.
        builder.cache(cache);
        return builder.build();
    }

    /**
     * Builds a client with 60 s read, write and connect timeouts and the same m3.a_2 interceptor.
     * Its builder passes through m3.b_2.d and a() only, without the 30-minute and
     * connection-checker steps used by createHttpClient.
     */
    public static OkHttpClient createFallbackHttpClient() {
        m3.b_2.d_2 connectionChecker = new m3.b_2.d_2() {
            @Override
            public boolean a() {
                ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable()) {
                    return false;
                }

                return true;
            }
        };
        OkHttpClient.Builder builder = m3.b_2.d(new OkHttpClient.Builder())
                .a();
        final File httpCacheDirectory = new File(instance.getCacheDir(), ".cache");
        okhttp3.Cache cache = new okhttp3.Cache(httpCacheDirectory, 1024 * 1024 * 10);

        builder.readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new m3.a_2(instance.getApplicationContext()));
        return builder.build();
    }

    /**
     * Runs the directory lookups and Utility.clearCacheFile on a new thread, so the disk work does
     * not hold up onCreate on the main thread. Nothing waits for the thread or checks its outcome.
     */
    private void clearCacheFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utility.getImageFilePathDir(MyApplication.this.getApplicationContext());
                Utility.getVideoFilePathDir(MyApplication.this.getApplicationContext());
                Utility.getLevelScsImgFilePathDir(MyApplication.this.getApplicationContext());
                Utility.getImageCachePathDir(MyApplication.this.getApplicationContext());
                Utility.clearCacheFile(MyApplication.this.getApplicationContext());
            }
        }
        ).start();
    }


    /**
     * Runs on every process start, not only the first, because onCreate calls it unconditionally.
     * It runs before Firebase is initialized.
     */
    private void initFirstRunTasks() {
        final AnalyticsSetup analyticsSetup = new AnalyticsSetup(this);

        analyticsSetup.configure();
    }

    /**
     * From Android O (API 26) on, apps may not freely start background services, so the sync is
     * scheduled through SyncServiceJbS there. Older versions start SyncService directly.
     */
    private void startSyncService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SyncServiceJbS.scheduleSync(this);
        } else {
            Intent service = new Intent(this, SyncService.class);
            startService(service);
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs multidex immediately after the base context is attached, so classes in
        // secondary dex files can load before onCreate runs.
        androidx.multidex.MultiDex.install(this);
    }

    /**
     * Private preferences file named after the package plus ".v2.playerprefs". PurchaseHandler
     * persists its verified purchase tokens here.
     */
    public SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    /**
     * Order matters here: instance is set before anything that may read it. The EventBus
     * registration only receives events posted after it, so notify events posted earlier never
     * reach these handlers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initFirstRunTasks();
        com.google.firebase.FirebaseApp.initializeApp(this);
        com.belbera.sim.game.cash.config.RemoteConfigHelper.fetchConfig();
        startSyncService();
        AnalyticsHelper.getInstance(this);
        EventBus.getDefault().register(this);
        UserNotificationManager.Init();
        clearCacheFiles();

        AudienceNetworkAds.initialize(this);
    }

    /**
     * After 3.5 s on the main looper, this handler skips unless five conditions hold:
     * notifications are on, UnityPlayerActivity.mIsRunning is false, at least 3 levels are passed,
     * the interval check passes, and the daily limit is not reached. The hint is for the next
     * level, so a player whose max passed level is 5 is shown a hint for level 6.
     */
    public void onEventMainThread(HintVideoNotifyEvent event) {
        if (event == null || event.callback == null) {
            return;
        }
        final HintVideoNotifyEvent fe = event;
        // The Handler is created inside a main-thread event method, so it posts to the main
        // looper. Every check runs when the delay ends, so state that changes during the wait is
        // what counts.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }
                if (UnityPlayerActivity.mIsRunning) {
                    fe.callback.onSkipped();
                    return;
                }

                // Players with 0, 1 or 2 passed levels never get this notification.
                if (Utility.getMaxPassedLevel(getApplicationContext()) < 3) {
                    fe.callback.onSkipped();
                    return;
                }

                if (!UserNotificationManager.isIntervalSatifsfy(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.isToNotifyLimitPerDay(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                // Each handler passes false for the kind it may show itself, and true where
                // another kind is only checked as a reason to skip.
                if (fe != null && UserNotificationManager.shouldShowHintVideoNotification(getApplicationContext(), false)) {
                    HintNotifier.show(getApplicationContext(), Utility.getMaxPassedLevel(getApplicationContext()) + 1);
                    fe.callback.onNotified();
                }
                else {
                    fe.callback.onSkipped();
                }
            }
        }, 3500);
    }

    /**
     * Runs at once with no delay and gives way to most other kinds. A pending hint video, super
     * bundle, any reward type above 0, or a qualifying video-like notification each cause a skip,
     * so the stickman notification shows only when none of those apply.
     */
    public void onEventMainThread(StickManNotifyEvent event) {
        if (event == null || event.callback == null) {
            return;
        }
        final StickManNotifyEvent fe = event;
        if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
            fe.callback.onSkipped();
            return;
        }
        if (UnityPlayerActivity.mIsRunning) {
            fe.callback.onSkipped();
            return;
        }

        if (!UserNotificationManager.isIntervalSatifsfy(getApplicationContext())) {
            fe.callback.onSkipped();
            return;
        }

        if (UserNotificationManager.isToNotifyLimitPerDay(getApplicationContext())) {
            fe.callback.onSkipped();
            return;
        }

        if (UserNotificationManager.shouldShowHintVideoNotification(getApplicationContext(), true)) {
            fe.callback.onSkipped();
            return;
        }

        if (UserNotificationManager.shouldShowSuperBundleNotification(getApplicationContext(), true)) {
            fe.callback.onSkipped();
            return;
        }

        if (UserNotificationManager.getRewardType(getApplicationContext(), true) > 0) {
            fe.callback.onSkipped();
            return;
        }

        // Slots 0 and 1 feed the video-like check, so the array needs at least two elements.
        int[] videoNotifyInfos = Utility.getVideoCommentNotofyInfos(getApplicationContext());
        if (UserNotificationManager.shouldShowVideoLikeNotification(getApplicationContext(), videoNotifyInfos[0], videoNotifyInfos[1], true)) {
            fe.callback.onSkipped();
            return;
        }

        if (UserNotificationManager.shouldShowStickManNotify(getApplicationContext(), false)) {
            StickmanNotifier.show(getApplicationContext());
            fe.callback.onNotified();
        }
        else {
            fe.callback.onSkipped();
        }
    }

    /**
     * After 2.5 s, this handler gives way to hint video, super bundle and welcome back. A reward
     * type above 0 is shown, and stored in UnityPlayerActivity.mRewardType before the callback is
     * told.
     */
    public void onEventMainThread(RewardNotifyEvent event) {
        if (event == null || event.callback == null) {
            return;
        }
        final RewardNotifyEvent fe = event;
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }
                if (UnityPlayerActivity.mIsRunning) {
                    fe.callback.onSkipped();
                    return;
                }

                if (!UserNotificationManager.isIntervalSatifsfy(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.isToNotifyLimitPerDay(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowHintVideoNotification(getApplicationContext(), true)) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowSuperBundleNotification(getApplicationContext(), true)) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowWelcomeBackNotification(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                // With false this returns the type to show, and 0 or below means there is nothing
                // to show.
                int rewardType = UserNotificationManager.getRewardType(getApplicationContext(), false);
                if (rewardType > 0) {
                    RewardNotifier.show(getApplicationContext(), rewardType);
                    UnityPlayerActivity.mRewardType = rewardType;
                    fe.callback.onNotified();
                }
                else {
                    fe.callback.onSkipped();
                }
            }
        }, 2500);
    }

    /**
     * Uses the shortest delay, 1.5 s, and gives way to hint video, super bundle and any reward
     * type above 0.
     */
    public void onEventMainThread(VideoLikeNotifyEvent event) {
        if (event == null || event.callback == null) {
            return;
        }
        final VideoLikeNotifyEvent fe = event;
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }
                if (UnityPlayerActivity.mIsRunning) {
                    fe.callback.onSkipped();
                    return;
                }

                if (!UserNotificationManager.isIntervalSatifsfy(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.isToNotifyLimitPerDay(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowHintVideoNotification(getApplicationContext(), true)) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowSuperBundleNotification(getApplicationContext(), true)) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.getRewardType(getApplicationContext(), true) > 0) {
                    fe.callback.onSkipped();
                    return;
                }

                // Slots 0 and 1 go to both the check and the notifier, and slot 2 is read only
                // when the notification is shown, so the array needs three elements on that path.
                int[] videoNotifyInfos = Utility.getVideoCommentNotofyInfos(getApplicationContext());
                if (UserNotificationManager.shouldShowVideoLikeNotification(getApplicationContext(), videoNotifyInfos[0], videoNotifyInfos[1], false)) {
                    VideoCommentNotifier.show(getApplicationContext(), videoNotifyInfos[0], videoNotifyInfos[1]);
                    fe.callback.onNotified();
                    // Assigned after onNotified returns, so the callback still sees the previous
                    // value.
                    UnityPlayerActivity.mVideoLikeRecommendLevel = videoNotifyInfos[2];
                }
                else {
                    fe.callback.onSkipped();
                }
            }
        }, 1500);
    }

    /**
     * After 3.5 s, this handler gives way only to hint video and super bundle. It therefore ranks
     * above reward, which skips when a welcome back is due.
     */
    public void onEventMainThread(WelcomeBackNotifyEvent event) {
        if (event == null || event.callback == null) {
            return;
        }
        final WelcomeBackNotifyEvent fe = event;
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (!UserNotificationManager.isNotificationOn(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }
                if (UnityPlayerActivity.mIsRunning) {
                    fe.callback.onSkipped();
                    return;
                }

                if (!UserNotificationManager.isIntervalSatifsfy(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.isToNotifyLimitPerDay(getApplicationContext())) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowHintVideoNotification(getApplicationContext(), true)) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowSuperBundleNotification(getApplicationContext(), true)) {
                    fe.callback.onSkipped();
                    return;
                }

                if (UserNotificationManager.shouldShowWelcomeBackNotification(getApplicationContext())) {
                    // The text comes from Utility and goes straight to the notifier unchanged.
                    String maxFans = Utility.GetNextWelcomeBackMaxFans();
                    WelcomeBackNotifier.show(getApplicationContext(), maxFans);
                    fe.callback.onNotified();
                }
                else {
                    fe.callback.onSkipped();
                }
            }
        }, 3500);
    }

    /**
     * Needs no callback and has no gating or delay. It calls method OnReUpdate on the Unity object
     * "AdBridge(Clone)" with an empty argument.
     */
    public void onEventMainThread(ReUpdateEvent event) {
        if (event == null) {
            return;
        }
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnReUpdate", "");
    }
}

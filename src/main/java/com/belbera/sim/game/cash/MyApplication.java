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
import java.util.concurrent.TimeUnit;

import notification.HintNotifier;
import notification.RewardNotifier;
import notification.StickmanNotifier;
import notification.VideoCommentNotifier;
import notification.WelcomeBackNotifier;

import reward.RewardNotifyEvent;

import y5.a0_2;
import y5.c0_2;
import y5.u_2;
import y5.x_2;

import app.cash.helpers.AnalyticsSetup;

public class MyApplication extends Application {
    public static MyApplication instance;
    private static final u_2 timingInterceptor = new u_2() {
        @Override
        public c0_2 a(u_2.a_2 chain) {
            a0_2 request = chain.e();

            System.nanoTime();

            c0_2 response = chain.c(request);

            System.nanoTime();

            return response;
        }
    };

    public static x_2 createHttpClient() {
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
        x_2.b_2 builder = m3.b_2.d(new x_2.b_2())
                .e(30, TimeUnit.MINUTES)
                .b(connectionChecker)
                .a();
        final File httpCacheDirectory = new File(instance.getCacheDir(), ".cache");
        y5.c_2 cache = new y5.c_2(httpCacheDirectory, 1024 * 1024 * 10);

        builder.f(10000, TimeUnit.MILLISECONDS)
                .e(5000, TimeUnit.MILLISECONDS)
                .a(new m3.a_2(instance.getApplicationContext()));

        builder.d(cache);
        return builder.c();
    }

    public static x_2 createFallbackHttpClient() {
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
        x_2.b_2 builder = m3.b_2.d(new x_2.b_2())
                .a();
        final File httpCacheDirectory = new File(instance.getCacheDir(), ".cache");
        y5.c_2 cache = new y5.c_2(httpCacheDirectory, 1024 * 1024 * 10);

        builder.f(60, TimeUnit.SECONDS)
                .g(60, TimeUnit.SECONDS)
                .e(60, TimeUnit.SECONDS)
                .a(new m3.a_2(instance.getApplicationContext()));
        return builder.c();
    }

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


    private void initFirstRunTasks() {
        final AnalyticsSetup analyticsSetup = new AnalyticsSetup(this);

        analyticsSetup.configure();
    }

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
        j0.a_2.l(this);
    }

    public SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initFirstRunTasks();
        startSyncService();
        AnalyticsHelper.getInstance(this);
        EventBus.getDefault().register(this);
        UserNotificationManager.Init();
        clearCacheFiles();

        AudienceNetworkAds.initialize(this);
    }

    public void onEventMainThread(HintVideoNotifyEvent event) {
        if (event == null || event.callback == null) {
            return;
        }
        final HintVideoNotifyEvent fe = event;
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

                int[] videoNotifyInfos = Utility.getVideoCommentNotofyInfos(getApplicationContext());
                if (UserNotificationManager.shouldShowVideoLikeNotification(getApplicationContext(), videoNotifyInfos[0], videoNotifyInfos[1], false)) {
                    VideoCommentNotifier.show(getApplicationContext(), videoNotifyInfos[0], videoNotifyInfos[1]);
                    fe.callback.onNotified();
                    UnityPlayerActivity.mVideoLikeRecommendLevel = videoNotifyInfos[2];
                }
                else {
                    fe.callback.onSkipped();
                }
            }
        }, 1500);
    }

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

    public void onEventMainThread(ReUpdateEvent event) {
        if (event == null) {
            return;
        }
        UnityPlayer.UnitySendMessage("AdBridge(Clone)", "OnReUpdate", "");
    }
}

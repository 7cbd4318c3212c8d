/*
 * Static helpers for an Android game app. They read and write saved values through PrefsHelper:
 * level progress, recommended levels, comment notifications and play times. They also format
 * dates, counts and sizes, find or create app-specific external storage folders, update the media
 * index, and launch intents for email, the app store, video playback and links. They report
 * network type, show or hide the soft keyboard, and use reflection to adjust a tab strip. The
 * class keeps no state of its own; shared data lives in preferences under string keys. Methods
 * taking a Context use it, and the others fetch one from ContextProvider.get().
 */
package com.belbera.sim.game.cash.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belbera.sim.game.cash.MyApplication;
import com.belbera.sim.game.cash.R;
import com.belbera.sim.game.cash.UnityPlayerActivity;
import com.belbera.sim.game.cash.analytics.FirebaseAnalyticsHelper;
import com.google.android.material.tabs.TabLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import base.ContextProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.FeatureHelper;
import config.PackageHelper;

import app.cash.helpers.FileUtils;
import app.cash.helpers.PrefsHelper;
import common.RatingHelper;

public class Utility {
	/**
	 * Return codes of getNetworkState; isNetworkConnected treats anything other than
	 * TYPE_NETWORK_NONE as connected.
	 */
	public static final int TYPE_NETWORK_NONE = 0;
	public static final int TYPE_NETWORK_WIFI = 1;
	public static final int TYPE_NETWORK_MOBILE = 2;
	public static final int TYPE_NETWORK_OTHERS = 9;

	public static final String SP_FIRST_TIME_INSTALL_LAUNCHER = "SP_FIRST_TIME_INSTALL_LAUNCHER";
	public static final String SP_FIRST_LAUNCHER_TIME = "SP_FIRST_LAUNCHER_TIME";

	public static final String APP_NAME = "cash";
	public static final String FUNC_SWITCH_FLY_PIG = "hide_fly_pig";
	public static final String FUNC_SWITCH_FLOAT_HINT = "hide_float_hint";
	public static final String FUNC_SWITCH_RATING = "rate_us";

	/**
	 * Reads the long stored under last_play_time through the app-wide context; no Context argument
	 * is needed.
	 */
	public static long GetLastQuitTime() {
		return PrefsHelper.getLong2(ContextProvider.get(), "last_play_time");
	}

	public static String GetNextWelcomeBackMaxFans() {
		return PrefsHelper.getString2(ContextProvider.get(), "next_welcome_back_max_fans");
	}

	/**
	 * Writes the value back under the same key that GetNextWelcomeBackMaxFans reads, so the two
	 * must stay in step.
	 */
	public static void SetNextWelcomeBackMaxFans(String str) {
		PrefsHelper.putString2(ContextProvider.get(), "next_welcome_back_max_fans", str);
	}

	public static void deleteNotification(Context context,int notiId)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification with this id; the id has to match the one it was posted with.
		notificationManager.cancel(notiId);
	}

	/**
	 * Sends to a single fixed support address through sendEmail, so the subject is the only
	 * caller-supplied part.
	 */
	public static void sendEmailToOffical(Context ctx, String title) {

        String[] address = {"support@company.example"};
        sendEmail(ctx, address, title);
    }

 	public static void sendEmail(Context ctx, String[] address, String title) {

        try {
			// Only address[0] is used, encoded into a mailto: URI so that ACTION_SENDTO reaches
			// mail apps only; any further addresses are ignored.
			String uriText = "mailto:" + Uri.encode(address[0]);
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setData(Uri.parse(uriText));
			i.putExtra(Intent.EXTRA_SUBJECT, title);
			// The chooser title comes from a string resource; if no app can handle the intent or
			// the array is empty, the exception is printed and nothing else happens.
			ctx.startActivity(Intent.createChooser(i, ctx.getString(R.string.about_contact_us_text)));

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static int getCurLevelFailureTimes(Context context) {
        int curCount = getMaxPassedLevel(context);
        int maxLevel = getMaxLevelCount(context);

        // When the saved highest passed level equals the saved level count, the failure counter is
        // ignored and 0 is returned; for example max_passed_level 40 and max_level 40 give 0,
        // while 39 and 40 give the stored level_failure_times.
        if (curCount == maxLevel) {
            return 0;
        }

        return PrefsHelper.getInt2(context,"level_failure_times", 0);
    }

	/**
	 * Gets the height taken by system bars by subtracting the window's display height from the
	 * real full-screen height; for example a real height of 2340 and a usable height of 2214 give
	 * 126.
	 */
	public static int getHasVirtualKeyHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		int realHeight = 0;
		int height;
		// If the reflective call fails, the catch returns whatever realHeight holds at that point
		// instead of a difference.
		try {
			// getRealMetrics is looked up by reflection
			Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
					.invoke(display, metrics);
			realHeight = metrics.heightPixels;
			height = activity.getWindowManager().getDefaultDisplay().getHeight();
		} catch (Exception e) {
			e.printStackTrace();
			return realHeight;
		}
		return realHeight - height;
	}

	/**
	 * Reads the int stored under user_id, or 0 when none is saved.
	 */
	public static int getUseId(Context context) {
        return PrefsHelper.getInt2(context,"user_id", 0);
    }

    /**
     * Appends the level id to the JSON array of levels already recommended. Duplicates are kept,
     * and if the stored text is not a valid array, it is replaced by a new one-element array.
     */
    public static void recordRecommendGameplayLevel(Context context, int levelId) {
        String listStr = PrefsHelper.getString2(context,"recommend_none_3star_passed_level_list");
        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(listStr)) {
            try {
                jsonArray = new JSONArray(listStr);
            } catch (JSONException ignored) {

            }
        }

        jsonArray.put(levelId);
        PrefsHelper.putString2(context,"recommend_none_3star_passed_level_list", jsonArray.toString());
    }

	/**
	 * Picks the first level in the none_3star_passed_level_list JSON object that is not already in
	 * the recommended list. The object's keys are level ids and its values are ints; the result is
	 * {levelId, value}.
	 */
	public static int[] getRecommendGameplayLevel(Context context) {
        String levelList = PrefsHelper.getString2(context,"none_3star_passed_level_list");
        if (!TextUtils.isEmpty(levelList)) {
            // Built once before the loop; it holds the ids written by
            // recordRecommendGameplayLevel, so a level is offered only until it has been recorded
            // there.
            List<Integer> recommendLevelList = getRecommendedLevels(context);

			try {
                JSONObject jsonObject = new JSONObject(levelList);

				Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    try {
                        String key = keys.next();
                        // Keys that are not numbers throw NumberFormatException, which the inner
                        // catch swallows, so such a key is skipped and the scan goes on.
                        int levelId = Integer.valueOf(key);
                        if (!recommendLevelList.contains(levelId)) {
                            return new int[]{levelId, (Integer) jsonObject.get(key)};
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Returned when the source list is empty, cannot be parsed, or every level in it has
        // already been recommended; callers must handle null.
        return null;
    }

	/**
	 * Turns the stored recommended-levels JSON array into a list; optInt gives 0 for entries that
	 * are not numbers, and a parse failure yields an empty or partly filled list.
	 */
	private static List<Integer> getRecommendedLevels(Context context) {
        String str = PrefsHelper.getString2(context,"recommend_none_3star_passed_level_list");
        List<Integer> levelList = new ArrayList<>();
		if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArray = new JSONArray(str);

				for (int i = 0; i < jsonArray.length(); i++) {
                    levelList.add( jsonArray.optInt(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return levelList;
    }

	/**
	 * Returns {likeCnt, replyCnt, level} from the stored notification JSON. The ints are read in
	 * order: replyCnt, lastReplyLevel, likeCnt, lastLikeLevel. If parsing fails, the values read
	 * before the failure are kept and the rest stay 0.
	 */
	public static int[] getVideoCommentNotofyInfos(Context context) {

		String str = PrefsHelper.getString2(context,"video_comment_notify_content");

        int replyCnt = 0;
        int likeCnt = 0;
        int commentReplyLevel = 0;
        int commentLikeLevel = 0;

        try {
            JSONObject jsonObject = new JSONObject(str);

            replyCnt = jsonObject.getInt("replyCnt");
            commentReplyLevel = jsonObject.getInt("lastReplyLevel");

            likeCnt = jsonObject.getInt("likeCnt");
            commentLikeLevel = jsonObject.getInt("lastLikeLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int[] infos = new int[3];
        infos[0] = likeCnt;
        infos[1] = replyCnt;
        // the like level takes precedence over the reply level
        if(commentLikeLevel > 0)
        {
            infos[2] = commentLikeLevel;

        }else if(commentReplyLevel > 0){
            infos[2] = commentReplyLevel;
        }else{
            infos[2] = 0;
        }

        return infos;
    }

	public static void recordRatingTriggerEventTimes() {
		// Nothing is recorded when the rating switch is off, so the trigger counter only advances
		// while the feature is enabled.
		if (!isFuncSwitchOn(FUNC_SWITCH_RATING))
			return;
        RatingHelper.recordRatingTriggerEvent(MyApplication.instance);
    }

	public static boolean ratingUsOnTrigger() {
		if (!isFuncSwitchOn(FUNC_SWITCH_RATING))
			return false;

		// Asks the rating helper whether to prompt, passing the static player activity; the switch
		// check comes first so the helper is not consulted when the feature is off.
		return RatingHelper.shouldShowRating(UnityPlayerActivity.sPlayerActivity);
    }

	@SuppressLint("SimpleDateFormat")
	public static boolean isSameDay(long time1, long time2) {
		try {
			SimpleDateFormat formate = new SimpleDateFormat("yyyyMMdd");
			return formate.format(time1).equals(formate.format(time2));
		}
		catch (Exception e) {
			return false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isYesterday(long time1, long time2) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time1);
			calendar.add(Calendar.DAY_OF_YEAR, 1);

			return isSameDay(calendar.getTimeInMillis(), time2);
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Removes rows whose DATA column equals the given path from both the video table and the files
	 * table of the external media store; failures are swallowed silently.
	 */
	public static void notifyMediaForDelete(Context context, String url, int type)
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				String where = MediaStore.Video.Media.DATA + " = ?";
				String[] whereArgs = new String[] {url};
				context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
				context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), where, whereArgs);

			}
		} catch (Exception e) {

        }
	}

	/**
	 * Asks the media scanner to index the file at this path; on old versions a media-mounted
	 * broadcast for the file URI is sent instead. The completion callback does nothing and errors
	 * are swallowed.
	 */
	public static void scanFile(String url, Context context)
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(context, new String[] {url}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				} else {
					Uri data = Uri.fromFile(new File(url));
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, data));
				}
		} catch (Exception e)
		{
		}
	}

    /**
     * Spreads the tabs evenly by reaching the private mTabStrip field through reflection. Each tab
     * child gets width 0 and weight 1, no padding, and the given side margins. If the field is
     * missing, nothing changes.
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip){
        if (tabs == null) {
            return;
        }
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (tabStrip != null) {
            tabStrip.setAccessible(true);
            LinearLayout llTab = null;
            try {
                llTab = (LinearLayout) tabStrip.get(tabs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Dip to pixel conversion uses the system display metrics; for example 16 dip at
            // density 2.0 gives 32 px, truncated by the int cast.
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

            if (llTab!=null) {
                for (int i = 0; i < llTab.getChildCount(); i++) {
                    View child = llTab.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = left;
                    params.rightMargin = right;
                    child.setLayoutParams(params);
                    child.invalidate();
                }
            }
        }
    }

	/**
	 * Requests the soft keyboard for the given view; a null input manager or view raises a
	 * NullPointerException that is ignored, and a null context returns at once.
	 */
	public static void showSoftKey(Context context, View view) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			imm.showSoftInput(view, 0);
		} catch (NullPointerException ignored) {			
		}
	}

    public static void hideSoftKey(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
        	// Hides the keyboard for the currently focused view; if nothing has focus,
        	// getCurrentFocus returns null and the resulting NullPointerException is ignored.
        	imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException ignored) {			
		}
    }

    /**
     * Returns the app's external video folder, creating it when absent. It returns an empty string
     * when storage is not mounted, the folder is unavailable, or mkdirs fails, so callers must
     * check for empty.
     */
    public static String getVideoFilePathDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }

        File videoDir = context.getExternalFilesDir("video");// 外部存储卡的sdk/data目录
        if (videoDir == null) {
            return "";
        }

        if (!videoDir.exists()) {
            if (!videoDir.mkdirs()) {
                return "";
            }
        }

        return videoDir.getAbsolutePath();
    }

	public static Uri getVideoSharePath(Context context, String fileName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        File videoDir = context.getExternalFilesDir("video");// 外部存储卡的sdk/data目录
        if (videoDir == null) {
            return null;
        }

        if (!videoDir.exists()) {
            if (!videoDir.mkdirs()) {
                return null;
            }
        }
        return Uri.fromFile(new File(videoDir,fileName));
    }

	public static Uri getImgSharePath(Context context, String fileName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}

		// Unlike the other folder helpers, the result of getExternalFilesDir is used here without
		// a null check.
		File imgDir = context.getExternalFilesDir("screenshot");
		// 外部存储卡的sdk/data目录
        if (!imgDir.exists()) {
            if (!imgDir.mkdirs()) {
                return null;
            }
        }

		return Uri.fromFile(new File(imgDir, fileName));
	}

	/**
	 * Returns the levelScreenshot folder path under app external files, creating it if needed, or
	 * an empty string on any failure.
	 */
	public static String getLevelScsImgFilePathDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }

		File imgDir = context.getExternalFilesDir("levelScreenshot");// 外部存储卡的sdk/data目录
		if (imgDir == null)
			return "";
		
		if (!imgDir.exists()) {			
			if (!imgDir.mkdirs()) {
				return "";
			}
		}
		
		return imgDir.getAbsolutePath();
	}

	/**
	 * Returns the screenshot folder path, the same folder getImgSharePath uses, or an empty string
	 * on any failure.
	 */
	public static String getImageFilePathDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }

		File imgDir = context.getExternalFilesDir("screenshot");// 外部存储卡的sdk/data目录
		if (imgDir == null)
			return "";
		
		if (!imgDir.exists()) {			
			if (!imgDir.mkdirs()) {
				return "";
			}
		}
		
		return imgDir.getAbsolutePath();
	}

	/**
	 * Returns the imageCache folder path, creating it if needed, or an empty string on any
	 * failure.
	 */
	public static String getImageCachePathDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }

		File imgDir = context.getExternalFilesDir("imageCache");// 外部存储卡的sdk/data目录
		if (imgDir == null)
			return "";
		
		if (!imgDir.exists()) {			
			if (!imgDir.mkdirs()) {
				return "";
			}
		}
		
		return imgDir.getAbsolutePath();
	}

	/**
	 * Runs on a new background thread and returns at once. It deletes writable files directly in
	 * the app's external files folder whose names start with recording and end with .mp4;
	 * subfolders are not searched, and every error is swallowed.
	 */
	public static void clearCacheFile(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        return;
                    }
                    File cacheDir = context.getExternalFilesDir("");
                    if (cacheDir == null)
                        return;
                    // 外部存储卡的sdk/data目录
                    if (!cacheDir.exists()) {
                        return;

                    } else {
                        for (File file : cacheDir.listFiles()) {
                            if (file != null && file.canWrite()
                                    && file.getName().startsWith("recording") && file.getName().endsWith(".mp4")) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        }).start();
    }
	
    @SuppressLint("SimpleDateFormat")
	public static String formatDate(Context context, long timeStamp,String pattern) {
        if (context == null) {
            return "";
        }
        long time = System.currentTimeMillis() / 1000 - timeStamp;

        if (time < 0) {
            return context.getString(R.string.text_just_now);
        } else if (time < 60) {
            return context.getString(R.string.text_just_now);
        } else if (time < 60 * 60) {
            int min = (int) (time / 60);
            if (min == 1) {
                return context.getString(R.string.text_ago_minute, min);
            }
            else {
                return context.getString(R.string.text_ago_minutes, min);
            }
        } else if (time < 24 * 60 * 60) {
            int hour = (int) (time / 60 / 60);
            if (hour == 1) {
                return context.getString(R.string.text_ago_hour, hour);
            }
            else {
                return context.getString(R.string.text_ago_hours, hour);
            }
        }
        else {
            if (!TextUtils.isEmpty(pattern)) {
                try {
                    // The seconds value is multiplied by 1000 for Date; an invalid pattern throws
                    // in the SimpleDateFormat constructor and falls back to yyyy-MM-dd.
                    return new SimpleDateFormat(pattern).format(new Date(timeStamp * 1000L));
                }
                catch (Exception e) {
                    return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeStamp * 1000L));
                }
            }
            else {
                return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeStamp * 1000L));
            }
        }
    }

	/**
	 * Parses the string as a long and formats it with a comma as the grouping separator, so
	 * 1234567 becomes 1,234,567 under a default pattern grouping by three; text that does not
	 * parse returns 0.
	 */
	public static String commaDecimal(String count) {
		String commaCount = "0";
		try {
			DecimalFormat format = new DecimalFormat();
	    	DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	    	symbols.setGroupingSeparator(',');
	    	format.setDecimalFormatSymbols(symbols);
	    	commaCount = format.format(Long.valueOf(count));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return commaCount;
	}

	/**
	 * Shortens counts from a thousand up with one decimal and a suffix: 999 stays 999, 1500
	 * becomes 1.5K and 2500000 becomes 2.5M. Anything at or above a billion gets B.
	 */
	public static String formatViews(String count) {
		DecimalFormat format = new DecimalFormat("###.0");

        try {
            long nCnt = Long.valueOf(count);

            if (nCnt / 1000 >= 1) {
                if (nCnt / (1000 * 1000) < 1) {
                    count = format.format(nCnt / 1000.0) + "K";
                }
                else if (nCnt / (1000L * 1000L * 1000L) < 1) {
                    count = format.format(nCnt / (1000.0 * 1000)) + "M";
                }
                else {
                    count = format.format(nCnt / (1000.0 * 1000 * 1000)) + "B";

                }
            }
        }catch(Exception e) {
			e.printStackTrace();

            // Only reached when the count does not parse as a long; commaDecimal then fails the
            // same way and yields 0.
            count = commaDecimal(count);
		}
		return count;
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	public static int getAppVersionCode(Context context) {
		int curVersionCode = 0;
        try {
        	PackageInfo pkg_info = context.getPackageManager().getPackageInfo(context.getPackageName() , 0);
			curVersionCode = pkg_info.versionCode;

        } catch(Exception e) {
			e.printStackTrace();
        }
        return curVersionCode;
	}

	/**
	 * Returns the installed versionName, or an empty string if the lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String curVersionName = "";
        try {
        	PackageInfo pkg_info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			curVersionName = pkg_info.versionName;
			
        } catch(Exception e) {
			e.printStackTrace();
        }
        return curVersionName;
	}

    public static boolean isAppInstalled(String packageName) {
        return PackageHelper.isPackageInstalled(ContextProvider.get(), packageName);
    }

	/**
	 * Reports whether the store app's package is installed; NameNotFoundException leaves
	 * packageInfo null, so the result is false.
	 */
	public static boolean isGooglePlayExist(Context context) {
		PackageInfo packageInfo = null;
		try{
			packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
        }
		return packageInfo != null;
	}
	
	/**
	 * Same lookup pattern as isGooglePlayExist, for a single fixed package name.
	 */
	public static boolean isFacebookExist(Context context) {
	    PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.facebook.katana",  0);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
	}

	/**
	 * Always returns true, whether or not an activity could be started.
	 */
	public static boolean openInMarket(String packageName) {
        downloadApkFromGp(ContextProvider.get(), packageName);
        return true;
    }

	//download apk from google play with <packageName>
	public static void downloadApkFromGp(Context context, String packageName) {
		// First targets the store app's own browser activity explicitly; if that throws, for
		// example because the app is absent, it falls back to a plain VIEW intent that any handler
		// of the market scheme may take.
		String gpUrl = "market://details?id=" + packageName;
		try {		
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
			intent.setClassName("com.android.vending",
					"com.android.vending.AssetBrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			downloadApkFromMarket(context, packageName);
		}
	}

    //download apk from google play with <packageName>
    public static void downloadApkFromMarket(Context context, String packageName) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
        // application context; if no app handles the URI, the error is only printed.
        String marketUrl = "market://details?id=" + packageName;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(marketUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * Maps the active network to the TYPE_NETWORK_ codes: no connectivity service or no active network
 * gives NONE, and types other than Wi-Fi and mobile give OTHERS.
 */
public static int getNetworkState(Context context) {
		    //get current net type
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    if (cm == null)
		    	return TYPE_NETWORK_NONE;
		    
		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    if (activeNetwork == null) {
		    	return TYPE_NETWORK_NONE;
		    }

			if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return TYPE_NETWORK_WIFI;
			}
			else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return TYPE_NETWORK_MOBILE;					
			}
			else {
				return TYPE_NETWORK_OTHERS;
			}
	}

	public static boolean isNetworkConnected(Context context) {
		return getNetworkState(context) != TYPE_NETWORK_NONE;
	}
	
	public static void logFBInstallStatus(Context context) {
		if (context == null)
			return;

		// The checks short-circuit, so lookups stop at the first installed package; the event
		// fires only when none of the six listed packages is present.
		boolean isFacebookInstalled = PackageHelper.isPackageInstalled(context, "com.facebook.katana") ||
			PackageHelper.isPackageInstalled(context, "com.facebook.lite") ||
			PackageHelper.isPackageInstalled(context, "com.facebook.orca") ||
			PackageHelper.isPackageInstalled(context, "com.facebook.mlite") ||
			PackageHelper.isPackageInstalled(context, "com.instagram.android") ||
			PackageHelper.isPackageInstalled(context, "com.whatsapp");
		
		if (!isFacebookInstalled) {
			// The helper instance is obtained with the context before sendEvent is called, so this
			// call has to come first.
			FirebaseAnalyticsHelper.getInstance(context);
			FirebaseAnalyticsHelper.sendEvent("fb_not_installed", "");
		}
	}

	/**
	 * Reads the level count stored under max_level, or 0 when unset.
	 */
	public static int getMaxLevelCount(Context context) {
        return PrefsHelper.getInt2(context,"max_level", 0);
    }

	/**
	 * Reads the highest passed level stored under max_passed_level, or 0 when unset.
	 */
	public static int getMaxPassedLevel(Context context) {
        return PrefsHelper.getInt2(context,"max_passed_level", 0);
    }

	public static long getLastPlayChallengeTime(Context context) {
        return PrefsHelper.getLong2(context,"last_play_challenge_time");
	}

	/**
	 * A null context returns false; otherwise the result is whatever FeatureHelper.isHideStickman
	 * returns.
	 */
	public static boolean isHideStickmanFunc(Context context) {
		if (context == null)
			return false;

		if (FeatureHelper.isHideStickman(context))
			return true;

		return false;
	}

	/**
	 * Returns the hour of the day, 0 to 23, of a millisecond timestamp in the default time zone.
	 */
	public static int getHourInDay(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

	/**
	 * The start hour is included and the end hour excluded. A start after the end wraps past
	 * midnight, so 22 to 6 matches hours 22, 23 and 0 to 5; equal start and end match every hour.
	 */
	public static boolean isHourInTimePeriod(int hourStart, int hourEnd) {
        int hour = getHourInDay(System.currentTimeMillis());
		if (hourEnd > hourStart) {
            return hour >= hourStart && hour < hourEnd;
        }
        else {
            if (hourEnd < hourStart) {
                return (hour >= hourStart && hour < 24) || (hour >= 0 && hour < hourEnd);
            }
            else {
                return true;
            }
        }
    }

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel; for example 10 dp at density 2.75
	 * gives 27.5 + 0.5, which is 28.
	 */
	public static int dip2px(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dpValue * scale + 0.5f);
	}

	public static void playVideo(Context context, String url) {
		// Paths under external storage must exist as files; other non-empty strings, such as
		// remote URLs, go straight to the intent.
		if(TextUtils.isEmpty(url) || (url.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()) && !FileUtils.fileExists(context, url))) {
			Toast.makeText(context.getApplicationContext(), context.getString(R.string.no_video), Toast.LENGTH_SHORT).show();
			return;
		}

        try {
        	Uri uri = Uri.parse(url);

			if(url.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()))
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(url));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/mp4");
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to build the URI or start a player shows the no-player toast instead of
            // throwing.
            Toast toast = Toast.makeText(context.getApplicationContext(), context.getString(R.string.no_videoplayer), Toast.LENGTH_LONG);
            toast.show();
        }
	}

    /**
     * Opens any URI string with whichever app handles VIEW; NEW_TASK allows a non-activity
     * context, and failures are only printed.
     */
    public static void openURI(Context context, String str) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(str));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static boolean isFuncSwitchOn(String key) {
		return false;
	}

	public static void trackTrVideoAdClickLog(String adId, String position) {
	}
}

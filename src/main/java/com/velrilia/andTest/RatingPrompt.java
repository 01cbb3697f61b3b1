/*
 * Counts app launches in a per-app SharedPreferences file and decides when to ask for a rating,
 * while also caching a terms-accepted flag read from the same file. startTrackingLaunch runs
 * trackLaunch on a new thread. trackLaunch increments the stored count, records the first-launch
 * time, and sets showRatePrompt once enough launches and 72 hours have passed. The static
 * launchCount and the termsConditions/termsLoaded pair are caches shared by every instance:
 * trackLaunch fills them, and isLaunchCountAbove and getTermsConditions read them before going to
 * storage. neverShowAgain stores a flag that makes trackLaunch return before counting.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class RatingPrompt {

    public boolean showRatePrompt = false;
    /**
     * Cached launch count, -1 until trackLaunch stores one; isLaunchCountAbove only reads
     * preferences while it is negative.
     */
    private static int launchCount = -1;
    
    /**
     * Holds the value of the stored terms_conditions flag; saveTermsConditions writes this field
     * back, so set it before calling that method.
     */
    public static boolean termsConditions = false;
    /**
     * True once termsConditions holds the stored value, so later reads skip preferences.
     */
    public static boolean termsLoaded = false;
    /**
     * Passed negated to AboutStresstest.openOnlineInstructions by the start screen.
     */
    public static boolean disabled = false;
    
    /**
     * Returns whether the app has launched more than launches times, using the cached count when
     * it is set. Example with launches 5: a stored count of 5 gives false and 6 gives true.
     * Missing preferences or any exception also give true, and on the true path the terms flag is
     * loaded if it is not already cached.
     */
    public static boolean isLaunchCountAbove(Activity mainActivity, Context context, int launches) {
    	try {
    		// If we have already locally saved off the launch count, use it
    		if ((launchCount < 0) == false) return (launchCount > launches);

    		// Load the launch count from the preferences
    		SharedPreferences preferences = getSharedPreferences(context);
    		if (preferences == null) return true;
    		long launch_count = preferences.getLong("launch_count", 0);
    		if (launch_count <= launches) return false;
    		if (termsLoaded == false) {
    			termsConditions = preferences.getBoolean("terms_conditions", false);
    			termsLoaded = true;
    		}
    	} catch (Exception e) {
    	}
    	return true;
    }
    
    /**
     * Loads the flag from preferences on the first call only. If preferences cannot be opened, it
     * returns the current field value (false by default) and leaves termsLoaded unset, so a later
     * call tries again.
     */
    public static boolean getTermsConditions(Context context) {
    	if (termsLoaded) return termsConditions;
    	try {
    		SharedPreferences preferences = getSharedPreferences(context);
    		if (preferences == null) return termsConditions;
    		termsConditions = preferences.getBoolean("terms_conditions", false);
    		termsLoaded = true;
    	} catch (Exception e) {
    	}
    	return termsConditions;
    }

    /**
     * Writes the current termsConditions field to storage asynchronously via apply; it does
     * nothing when no app variant matches.
     */
    public static void saveTermsConditions(Context context) {
    	try {
    		SharedPreferences preferences = getSharedPreferences(context);
    		if (preferences == null) return;
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null) { 
    			editor.putBoolean("terms_conditions", termsConditions);
    			editor.apply();
    		}
    	} catch (Exception e) {
    	}
    }

    /**
     * Picks the preferences file name from whichever ScrollingActivityStart check matches first.
     * It returns null when none match or when opening fails, so callers must handle null.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
    	try {
    		String ratingKey = "";
            if (ScrollingActivityStart.isAndInfo()) ratingKey = "apprater";
            else if (ScrollingActivityStart.isAndTest()) ratingKey = "apprate_andtest";
            else if (ScrollingActivityStart.isAtestPro()) ratingKey = "apprate_atestpro";
            else if (ScrollingActivityStart.isStressTest()) ratingKey = "apprate_stresstest";
            else return null;
            return context.getSharedPreferences(ratingKey, Context.MODE_PRIVATE);
    	} catch (Exception e) {
    	}
    	return null;
    }

    /**
     * trackLaunch runs off the calling thread and sets showRatePrompt later, so reading that field
     * right after this call can still see false.
     */
    public void startTrackingLaunch(Context context) {
    	// Track the launch in a separate thread
    	RatingTask ratingTask = new RatingTask(context);
        Thread ratingTaskThread = new Thread(ratingTask);
        ratingTaskThread.start();
    }

    public class RatingTask implements Runnable {
    	Context context;
    	public RatingTask(Context context) {
    		this.context = context;
    	}
		@Override
		public void run() {
			try {
	            // Call out to the rating prompt tracking info
	            trackLaunch(context);
	        } catch (Exception ignored) {
	        }
		}
    }

    public void trackLaunch(Context context) {
    	try {
    		
            // To effectively suggest a dialog and not annoy the user, we will track
        	// everytime the app has been run.
            final SharedPreferences preferences;
            String prefsName = "";
            if (ScrollingActivityStart.isAndTest()) prefsName = "apprate_andtest";
            else if (ScrollingActivityStart.isAndInfo()) prefsName = "apprater";
            else if (ScrollingActivityStart.isAtestPro()) prefsName = "apprate_atestpro";
            else if (ScrollingActivityStart.isStressTest()) prefsName = "apprate_stresstest";
            else return;
            preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

           	// The terms flag is loaded before the dontshowagain check, so it is cached even when
           	// that check returns early.
           	if (termsLoaded == false) {
           		termsConditions = preferences.getBoolean("terms_conditions", false);
           		termsLoaded = true;
           	}

           	// If user specified to not see the dialog, return
            if (preferences.getBoolean("dontshowagain", false)) return;

            final SharedPreferences.Editor editor = preferences.edit();

            // Increment launch counter
            long launch_count = preferences.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            // Fills the cache read by isLaunchCountAbove.
            launchCount = (int) launch_count;

            // Get date of first launch
            long date_firstLaunch = preferences.getLong("date_firstlaunch", 0);
            // Zero means no first-launch time was stored, so this launch becomes the start of the
            // 72-hour wait.
            if (date_firstLaunch == 0) {
            	// First launch
            	date_firstLaunch = System.currentTimeMillis();
            	editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Determine if language requires more time to rate the application
            int triggerLaunchCount = 3;
            String localeModified = Locale.getDefault().toString().toLowerCase();
            // Locale strings such as ja_jp or zh_cn contain one of these prefixes and need a
            // fourth launch, while en_us keeps the default of 3.
            if (localeModified.contains("fi_") || localeModified.contains("ar_") || localeModified.contains("zh_")
            		|| localeModified.contains("ja_")) {
            	triggerLaunchCount = 4;
            }

            // Wait at least triggerLaunchCount launches AND 72hrs before showing the rating dialog
            if (launch_count >= triggerLaunchCount) {
            	long millis72Hours = 72 * 60 * 60 * 1000;
            	// With the default trigger of 3, a third launch 80 hours after the first sets
            	// showRatePrompt. A third launch at 10 hours does not, but a later launch past the
            	// 72 hours (259,200,000 ms) will.
            	if (System.currentTimeMillis() >= (date_firstLaunch + millis72Hours)) {
                	showRatePrompt = true;
            	}
            }

            // Apply changes
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores dontshowagain so later trackLaunch calls return before counting; showRatePrompt is
     * not reset here.
     */
    public void neverShowAgain(Context context) {
    	try {
            String prefsName = "";
            if (ScrollingActivityStart.isAndInfo()) prefsName = "apprater";
            else if (ScrollingActivityStart.isAndTest()) prefsName = "apprate_andtest";
            else if (ScrollingActivityStart.isAtestPro()) prefsName = "apprate_atestpro";
            else if (ScrollingActivityStart.isStressTest()) prefsName = "apprate_stresstest";
            else return;
        	SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) { 
            	editor.putBoolean("dontshowagain", true);
                editor.apply();
            }
    	} catch (Exception e) {
    	}
    }

}

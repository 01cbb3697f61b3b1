/*
 * Collects device details on a background thread and shows them as one HTML page in a WebView.
 * Every resume starts a new collector thread that first joins the previous one. It then appends
 * HTML sections to the static deviceInfo string, checking after most steps whether collecting was
 * cleared or a newer thread took over. A Handler on the UI thread polls every 500 ms while
 * collecting is true; once it turns false, it wraps deviceInfo in htmlHead and htmlTail, displays
 * the page and may warn about low storage. Pausing, going back or pressing a result button clears
 * collecting, which stops the collector early and lets the poller show what was gathered.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

public class ScrollingActivitySysInfo extends AppCompatActivity {

    // the low-storage warning is shown only once
    public static boolean storageWarningShown = false;

    /**
     * Page prefix and suffix, rebuilt on every resume around the collected deviceInfo.
     */
    String htmlHead = "";
	String htmlTail = "";
	/**
	 * Written by the collector thread and read by the poller once collecting is false.
	 */
	static public String deviceInfo = "";
	/**
	 * True while a collection runs; the poller renders the page as soon as it reads false.
	 */
	static public boolean collecting = true;
	/**
	 * stepsDone is advanced by the collector and stepsReported by the poller, which refreshes the
	 * progress text when stepsDone is ahead.
	 */
	static public int stepsDone = 0;
	static public int stepsReported = 0;
	/**
	 * The collector thread of the latest resume. An older thread still running stops at its next
	 * check, and the newer one waits for it before writing deviceInfo.
	 */
	static volatile Thread collectorThread = null;
	/**
	 * True when opened from the individual test list. The result buttons then finish instead of
	 * moving to the next test, and onResume makes no permission request.
	 */
	boolean individualMode = false;
	public Activity activity;

	public Context appContext;
	TextView progressText;
	WebView infoWebView;

	/**
	 * Set only outside individual mode; the collector reads its cancelled flag to stop waiting for
	 * the camera permission.
	 */
	PermissionRequester permissionChecker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_scrolling_activity_sys_info);
		} catch (Exception e) {
			// Without the layout, none of the views below exist, so the screen backs out and
			// returns after the toast.
			Toast.makeText(ScrollingActivitySysInfo.this, "There is a problem with your phone displaying web views. Please update the \"Android System WebView\" in Play Store. Restart andTest.", Toast.LENGTH_LONG).show();
			onBackPressed();
			return;
		}

		appContext = getApplicationContext();
		activity = ScrollingActivitySysInfo.this;
		individualMode = IndividualTests.isLaunchedFromTests(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_sys_info, !individualMode);

		// The first-time tip appears only in these app variants, outside individual mode, and
		// while the launch count is not above 1.
		if ((ScrollingActivityStart.isAndTest()|| ScrollingActivityStart.isAtestPro()) && !individualMode) {
			// show first time tip views if needed
			if (!ScrollingActivityStart.ratingPrompt.isLaunchCountAbove(activity, appContext, 1)) {
				LinearLayout firstTimeTipDesign = findViewById(R.id.first_time_tip_device_information_group);
				firstTimeTipDesign.setVisibility(View.VISIBLE);

				if (!ScrollingActivityStart.permissionDialogShown) {
					// Tests are counted here only before the permission dialog has been shown, and
					// the title is rebuilt after the count.
					ScrollingActivityStart.countEnabledTests(this);
					ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_sys_info, !individualMode);
				}
			}
		}

		progressText = findViewById(R.id.progress);
		progressText.setTextColor(Color.WHITE);
		infoWebView = findViewById(R.id.device_information);
		try {
			// The page stays hidden until the poller has the finished HTML.
			infoWebView.setVisibility(View.GONE);
			infoWebView.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) {
			// OS issues with webview, still continue
		}

		if (individualMode) {
			IndividualTests.showBackOnlyButtons(this);
		}
	}

	@Override
	public void onBackPressed() {
		collecting = false;
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		collecting = false;
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 12 is handled here. Every denied permission with a non-empty name is
		// recorded; an exception, such as grantResults being longer than permissions, just ends
		// the loop.
		if (requestCode == 12) {
			int i = 0;
			try {
				for (; i < grantResults.length; i++) {
					// -1: permission denied
					if (permissions[i].length() > 0 && grantResults[i] == PackageManager.PERMISSION_DENIED) {
						PermissionRequester.recordDenial(this, permissions[i]);
					}
				}
			} catch (Exception e) { /* ignore */ }
		} else {
			// Other request codes go to the default handling.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume restarts collection from an empty deviceInfo.
		progressText.setText(getString(R.string.collecting_device_information) + "\n\n");
		htmlHead = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
				"<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" +
				"<title>Phone Check and Test by inPocket software</title>" +
				ScrollingActivityResults.getResultsStyle() +
				"</head><body text=\"white\" bgcolor=\"#000A0C\">";
		htmlTail = "</body></html>";
		collecting = true;
		deviceInfo = "";
		// The old thread is captured before collectorThread is replaced, so the new run can join
		// it. The old run then sees it is no longer current and returns at its next check.
		final Thread previousThread = collectorThread;

		Runnable infoCollectionRunnable = new Runnable() {
			@Override
			public void run() {
				try{
					// Joining first means only one collector writes deviceInfo at a time. The
					// plain assignment that follows, not an append, drops anything the superseded
					// thread added after deviceInfo was cleared.
					if (previousThread != null) { previousThread.join(); }
					// collect in background, stop early once collecting is cleared or a newer
					// resume has started its own thread
					deviceInfo = DeviceInfo.deviceHtml(activity, appContext, true);
					// Each of these checks stops the run if collecting was cleared or a newer
					// resume replaced collectorThread.
					if (!collecting || collectorThread != Thread.currentThread()) { return; }
					deviceInfo += DeviceInfo.systemHtml(appContext);
					if (!collecting || collectorThread != Thread.currentThread()) { return; }
					deviceInfo += DeviceInfo.memoryHtml(appContext, true);
					if (!collecting || collectorThread != Thread.currentThread()) { return; }
					deviceInfo += DeviceInfo.displayHtml(activity, appContext);
					stepsDone++;
					if (!collecting || collectorThread != Thread.currentThread()) { return; }

					CpuLoadManager cpuLoadManager = new CpuLoadManager();
					// Load threads are skipped only below API 25 in power save mode; otherwise
					// cpuHtml runs while they are active.
					if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) && DeviceInfo.isPowerSaveMode(appContext)) {
						// no CPU load threads on these older devices
					} else {
						cpuLoadManager.startThreads(true);
					}

					deviceInfo += DeviceInfo.cpuHtml(appContext, true);
					// The load threads are stopped before the check, so a cancelled collection
					// stops them too.
					cpuLoadManager.stopThreads();
					if (!collecting || collectorThread != Thread.currentThread()) { return; }
					deviceInfo += DeviceInfo.getMediaInfo(activity, appContext, true);
					if (!collecting || collectorThread != Thread.currentThread()) { return; }
					deviceInfo += DeviceInfo.getNetworkInfo(activity, appContext, true, true);
					if (!collecting || collectorThread != Thread.currentThread()) { return; }

					String externalStorageInfo = DeviceInfo.getExternalStorageInfo(appContext, true);
					deviceInfo += externalStorageInfo;
					stepsDone++;
					if (!collecting || collectorThread != Thread.currentThread()) { return; }

					// An empty external result adds the internal storage section instead, which
					// counts as one more step.
					if (externalStorageInfo.length() == 0) {
						// fall back when there is no external storage info
						deviceInfo += DeviceInfo.getInternalStorageInfo(appContext, true);
						stepsDone++;
						if (!collecting || collectorThread != Thread.currentThread()) { return; }
					}

					// do more checks that may need permission
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ScrollingActivityStart.permissionDialogShown) { // Android 6.0
						// Only on API 23 and later, and only after the permission dialog was
						// shown, does the run wait for the camera permission before reading camera
						// info.
						try {
							boolean permissionRequestCancelled =
									(permissionChecker != null && permissionChecker.cancelled);
							// wait up to 15 times 500ms for the camera permission
							for (int i = 0; i <= 14 && collecting && collectorThread == Thread.currentThread() && !permissionRequestCancelled; i++) {
								// is permission granted?
								if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
									break;
								}
								// Each pass sleeps twice for 250 ms with a check in between, so a
								// cleared or superseded run reacts within 250 ms. The 15 passes
								// cap the wait near 7.5 s, and a grant or a cancelled request ends
								// it sooner.
								SystemClock.sleep(250);
								if (collecting && collectorThread == Thread.currentThread()) { SystemClock.sleep(250); } else { break; }
								// is it cancelled?
								permissionRequestCancelled =
										(permissionChecker != null && permissionChecker.cancelled);
							}
						} catch (Exception e) {
							// continue while check errors
						}
					}

					// Camera info is read whether or not the permission arrived.
					deviceInfo += DeviceInfo.getCameraInfo(activity, appContext, true);
					if (!collecting || collectorThread != Thread.currentThread()) { return; }

					DeviceInfo.setActive(false);
					DeviceInfo.releaseResources(activity, appContext, false, false);

					// A superseded thread leaves collecting alone, since the newer run still
					// relies on it being true.
					if (collectorThread == Thread.currentThread()) { collecting = false; }

				} catch (Exception e) {
					// A failed step still ends the run: the load threads are stopped and the
					// poller shows what was gathered.
					DeviceInfo.releaseResources(activity, appContext, false, false);
					// As on success, only the current thread clears collecting, which signals the
					// poller.
					if (collectorThread == Thread.currentThread()) { collecting = false; }
				}
			}

		};

		// start in background
		Thread infoCollectionThread = new Thread(infoCollectionRunnable);
		// collectorThread is set before start, so the first check inside the runnable already sees
		// this thread as current.
		collectorThread = infoCollectionThread;
		infoCollectionThread.start();


		// Both counters restart at zero for this run's poller.
		stepsDone = 0;
		stepsReported = 0;

		// Created in onResume on the main thread, so the poller runs there and may touch views.
		final Handler progressUpdateHandler = new Handler();
		Runnable progressUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                if (collecting) {
                    // any progress
                    if (stepsDone > stepsReported) {
                        // just a kind of spinner...
                        progressText.setText(getString(R.string.collecting_device_information) + "\n\n");
                        stepsReported = stepsDone;
                    }

                    // Polls again every 500 ms until collecting turns false.
                    progressUpdateHandler.postDelayed(this, 500);

                } else {
                    // finally show info
                    progressText.setText(R.string.sysinfo_instructions);
                    String infoString = htmlHead + deviceInfo + htmlTail;
                    try {
                        // If the WebView fails, a text message is left in place of the page.
                        infoWebView.loadDataWithBaseURL(null, infoString, "text/html", "utf-8", null);
                        infoWebView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        progressText.setText("Problem displaying information (WebView problem).");
                    }

                    // warn about low space if needed
                    if (DeviceInfo.freeStoragePercent < 15 && DeviceInfo.freeStorageGb < 0.5 && !storageWarningShown) {
                        // The warning is shown only when english is set and the activity is not
                        // finishing. The flag is set before the dialog, so a failed dialog is not
                        // retried.
                        if (ScrollingActivityStart.english && activity != null && !activity.isFinishing()) {
                            storageWarningShown = true;
                            // The message suffix and the OK action both switch at API 25. From
                            // there the storage manager screen is opened; earlier versions open
                            // internal storage settings.
                            String msg = getString(R.string.storage_low_warning) +
                                    ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) ?
                                            getString(R.string.storage_low_warning_new) :
                                            getString(R.string.storage_low_warning_old));
                            try {
                                new AlertDialog.Builder(activity)
                                        .setMessage(msg)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        try {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                                                // Android 7.1 Storage manager
                                                                activity.startActivity(new Intent(
                                                                        StorageManager.ACTION_MANAGE_STORAGE));
                                                            } else {
                                                                // Older Android?
                                                                activity.startActivity(new Intent(
                                                                        Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                                                            }

                                                            // don't know how to handle safely, ignore
                                                        } catch (Exception e) { /* ignore */ }
                                                    }
                                                }
                                        )
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create()
                                        .show();
                            } catch (Exception e) {
                                /* ignore */
                            }
                        }
                    }
                }
            }

        };

		// A delay of 0 queues the first poll behind the current main-thread work.
		progressUpdateHandler.postDelayed(progressUpdateRunnable, 0);
		
		// request permissions if needed
		if (!individualMode) {
			permissionChecker = new PermissionRequester();
			permissionChecker.requestPermissionsIfNeeded(ScrollingActivitySysInfo.this, appContext);
		}

	}
	
	public void sendMessageOK(View view) {
		// Clearing collecting stops the collector at its next check. OK writes status 1 into slot
		// 0, and NOK and Skip below write 2 and 3.
		collecting = false;
		ScrollingActivityStart.testStatuses[0] = 1;
		if (individualMode) {
			finish();
		} else {
			// Passes 1, one past this screen's status slot 0.
			Intent nextTestIntent = ScrollingActivityStart.nextTestIntent(this, 1);
			startActivity(nextTestIntent);
		}
	}
	
	public void sendMessageNOK(View view) {
		collecting = false;
		ScrollingActivityStart.testStatuses[0] = 2;
		// Individual mode ends this screen with finish; otherwise the next test is opened.
		if (individualMode) {
			finish();
		} else {
			Intent nextTestIntent = ScrollingActivityStart.nextTestIntent(this, 1);
			startActivity(nextTestIntent);
		}
	}
	
	public void sendMessageSkip(View view) {
		collecting = false;
		ScrollingActivityStart.testStatuses[0] = 3;
		// Skip follows the same path as OK and NOK, differing only in status 3.
		if (individualMode) {
			finish();
		} else {
			Intent nextTestIntent = ScrollingActivityStart.nextTestIntent(this, 1);
			startActivity(nextTestIntent);
		}
	}


}

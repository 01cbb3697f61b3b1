/*
 * Builds the "why we need this" text for Android runtime permissions and shows an AlertDialog
 * before asking for them, with three request flows. requestPermissions covers location and phone
 * state, requestPermissionsIfNeeded is driven by the ScrollingActivityStart.testEnabled flags, and
 * requestPermissionsFor serves a single test. Each flow clears the four-slot permissions array,
 * appends one rationale per missing permission to pendingMessage through buildPermissionReason,
 * and on OK passes the non-empty slots to ActivityCompat.requestPermissions. Per-permission denial
 * counts live in SharedPreferences; every check in the first two flows and in
 * buildPermissionMessage skips a permission once its count reaches 2. buildPermissionMessage
 * returns similar text without requesting anything.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

public class PermissionRequester {

	/**
	 * Set true by the Cancel button of the first two flows' dialogs and reset to false just before
	 * each of their dialogs (and requestPermissionsFor's) is shown, so it only describes the most
	 * recent dialog.
	 */
	public boolean cancelled;
    /**
     * Set only by requestPermissionsFor, after its reset to false, once it has something to ask
     * for; the other flows use the static ScrollingActivityStart.permissionDialogShown instead.
     */
    boolean dialogShown;
    /**
     * Counterpart of cancelled for the requestPermissionsFor dialog; it is cleared at the start of
     * every requestPermissionsFor call.
     */
    boolean cancelRequested;
    /**
     * Kept so the OK listener, which runs later, requests permissions against the activity that
     * showed the dialog.
     */
    private Activity activity;
    /**
     * Four slots, where "" marks an empty slot; filledSlots strips those before the request. The
     * array is replaced at the start of each flow, so the OK listener reads whichever array the
     * latest call built.
     */
    private String[] permissions;
    /**
     * Accumulated rationale lines, reset to "" by each flow after its API-level check.
     */
    private String pendingMessage;

    /**
     * Class for requesting permissions, with a rationale.
     */

    public PermissionRequester() {
        cancelled = false;
        dialogShown = false;
        cancelRequested = false;
        pendingMessage = "";
    }

    /**
    * Function to build the part of the rationale for a particular permission...
	*/
    private String buildPermissionReason(Activity activity, Context context, Integer testIndex, String perm, Integer phoneType, boolean isMessage, boolean isFirst) {
        // Returns one rationale fragment for perm, or "" for any permission other than phone
        // state, camera, audio or fine location. testIndex picks the wording (2 network check or
        // cell signal, 6 GPS, 0 and others default). isMessage inserts a newline before the "(no
        // phone calls)" note on API 28 and below. isFirst gates the Bluetooth scan line.
        String appendCr;
        String permissionReason = "";
        String extraText;
        if (perm.equals(Manifest.permission.READ_PHONE_STATE)) {
            // Called for its result and its effect on reportBuilder, even on the API 29+ path where
            // stateText is not used.
            String stateText = ScrollingActivityStart.reportBuilder.getIdLabel(context, DeviceInfo.phoneType);
            // extraText is read only by the non-English branch for API 28 and below; the test-2
            // wording takes priority over the phone-hardware wording.
            if (testIndex == 2) {
                extraText = context.getString(R.string.permission_network_check);
            } else if (ScrollingActivityStart.english && DeviceInfo.isPhoneHardware && DeviceInfo.isPhoneNetwork) {
                extraText = context.getString(R.string.phone_information);
            } else
                extraText = context.getString(R.string.permission_device_information);
            if (isMessage) {
                appendCr = "\n";
            } else {
                appendCr = "";
            }
            // Up to API 28 the rationale names the identifier label from reportBuilder. From API
            // 29 it speaks only of network connection or network type, and stateText is left out
            // of the text.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                if (ScrollingActivityStart.english) {
                    permissionReason = permissionReason + "- " + context.getString(R.string.permission_manage_phone) + ": " + "to display the " + stateText + appendCr + " (" + context.getString(R.string.permission_no_phone_calls) + ")\n";
                } else
                    permissionReason = permissionReason + "- " + context.getString(R.string.permission_manage_phone) + ": " + context.getString(R.string.permission_to_get) + " " + stateText + " " + context.getString(R.string.permission_in) + " " + extraText + appendCr + " (" + context.getString(R.string.permission_no_phone_calls) + ")\n";
            } else {
                if (ScrollingActivityStart.english)
                    permissionReason = permissionReason + "- " + context.getString(R.string.permission_manage_phone) + ": " + "to display network connection information" + " (" + context.getString(R.string.permission_no_phone_calls) + ")\n";
                else
                    permissionReason = permissionReason + "- " + context.getString(R.string.permission_manage_phone) + ": " + context.getString(R.string.permission_to_get) + " " + context.getString(R.string.network_type) + " (" + context.getString(R.string.permission_no_phone_calls) + ")\n";
            }
        } else if (perm.equals(Manifest.permission.CAMERA)) {
            permissionReason = permissionReason + context.getString(R.string.permission_camera);
        } else if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
            permissionReason = permissionReason + context.getString(R.string.permission_audio);
        }  else if (perm.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // In a debug build of this variant, only testIndex 6 and 2 add text, so any other
            // index returns "". Test 2 may add two lines: cell signal, plus a Bluetooth scan line
            // when isFirst is true and the device has Bluetooth.
            if (ScrollingActivityStart.debugBuild && ScrollingActivityStart.isAndTest()) {
                if (testIndex == 6) {
                    // On API 31 and up with English, an inline "Precise location" line is used
                    // instead of the string resource.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ScrollingActivityStart.english)
                        permissionReason = permissionReason + "- Precise location: " + "for the GPS check" + "\n";
                    else
                        permissionReason = permissionReason + context.getString(R.string.permission_location_gps);
                }
                if (testIndex == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ScrollingActivityStart.english)
                        permissionReason = permissionReason + "- Precise location: " + "cell signal information" + "\n";
                    else
                        permissionReason = permissionReason + context.getString(R.string.permission_location_cell_signal);
                    if (isFirst && DeviceInfo.hasBluetoothFeature(activity)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ScrollingActivityStart.english)
                            permissionReason = permissionReason + "- Precise location: " + "for the Bluetooth scan" + "\n";
                        else
                            permissionReason = permissionReason + context.getString(R.string.permission_location_bluetooth_scan);
                    }
                }
            } else {
                // Outside that debug case every index other than 6, including 0 and 2, falls
                // through to the cell-signal wording.
                if (testIndex == 6) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ScrollingActivityStart.english)
                        permissionReason = permissionReason + "- Precise location: " + "for the GPS check" + "\n";
                    else
                        permissionReason = permissionReason + context.getString(R.string.permission_location_gps);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ScrollingActivityStart.english)
                        permissionReason = permissionReason + "- Precise location: " + "cell signal information" + "\n";
                    else
                        permissionReason = permissionReason + context.getString(R.string.permission_location_cell_signal);
                }
            }
        }
			return permissionReason;
    }

	/**
	 * Returns the hard-coded English note only when isTest is false and the english flag is false.
	 * In every other combination it returns the permission_deny_testing resource.
	 */
	private String getDenialNote(Context context, boolean isTest) {
    	String denialNote = "";
		if (!isTest && !ScrollingActivityStart.english)
			denialNote = "\nPlease note: It is OK to deny access to this permission when requested. Device information will just be reduced.\n";
		else
			denialNote = context.getString(R.string.permission_deny_testing);
		return denialNote;
	}

	/**
	 * Adds one to the stored count for this permission name in the private
	 * "PERMISSION_PREFERENCES" file, and only on API 29 and up. Example: after two calls the count
	 * is 2, and the "< 2" checks elsewhere stop offering that permission. Below API 29 nothing is
	 * stored. Any exception is swallowed.
	 */
	public static void recordDenial(Context context, String permission) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				SharedPreferences p = context.getSharedPreferences("PERMISSION_PREFERENCES", Context.MODE_PRIVATE);
				int count = p.getInt(permission, 0);
				SharedPreferences.Editor editor = p.edit();
				editor.putInt(permission, count + 1);
				// apply() writes asynchronously, so an immediate getDenialCount reads the
				// in-memory value, not a disk round trip.
				editor.apply();
			}
		} catch (Exception ignored) {
			// No action needed
		}
	}

	/**
	 * Returns 0 below API 29, for a permission never recorded, or on any exception. The "< 2"
	 * checks therefore always pass on older devices.
	 */
	public static int getDenialCount(Context context, String permission) {
		int result = 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				SharedPreferences p = context.getSharedPreferences("PERMISSION_PREFERENCES", Context.MODE_PRIVATE);
				result = p.getInt(permission, 0);
			}
		} catch (Exception ignored) {
			// No action needed
		}
		return result;
	}

	/**
	 * Builds the same rationale text as the dialogs, always with isMessage and isFirst set true,
	 * in the order phone, camera, audio, location. It returns "" below API 23 or when nothing is
	 * both missing and denied fewer than twice.
	 */
	public String buildPermissionMessage(Activity activity, Context context, boolean needsPhone, boolean needsAudio, boolean needsCamera, boolean needsLocation) {
		String message = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (needsPhone) {
				// Phone state is only explained on devices where DeviceInfo.hasTelephony reports
				// telephony.
				if (DeviceInfo.hasTelephony(activity, context)) {
					// Check for READ_PHONE_STATE permission
					if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE)
							&& getDenialCount(context, Manifest.permission.READ_PHONE_STATE) < 2) {
						message = message + buildPermissionReason(activity, context, 2, Manifest.permission.READ_PHONE_STATE, DeviceInfo.phoneType, true, true);
					}
				}
			}

			if (needsCamera) {
				// Check for CAMERA permission
				if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
						&& getDenialCount(context, Manifest.permission.CAMERA) < 2) {
					message = message + buildPermissionReason(activity, context, 8, android.Manifest.permission.CAMERA, DeviceInfo.phoneType, true, true);
				}
			}

			if (needsAudio) {
				if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO)
						&& getDenialCount(context, Manifest.permission.RECORD_AUDIO) < 2) {
					message = message + buildPermissionReason(activity, context, 3, android.Manifest.permission.RECORD_AUDIO, DeviceInfo.phoneType, true, true);
				}
			}

			// && binds tighter than ||, so this reads needsLocation || (debugBuild && needsPhone).
			// Outside debug builds only needsLocation can enter.
			if (needsLocation  || ScrollingActivityStart.debugBuild && needsPhone) {
					if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
						// In a debug build both location lines can appear. Example: needsLocation
						// and needsPhone both true with a count of 0 gives the GPS line from index
						// 6, then the cell-signal and Bluetooth lines from index 2.
						if (ScrollingActivityStart.debugBuild) {
							if (needsLocation) {
								if (getDenialCount(context, Manifest.permission.ACCESS_FINE_LOCATION) < 2)
									message = message + buildPermissionReason(activity, context, 6, Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, true, true);
							}

							if (ScrollingActivityStart.debugBuild && needsPhone) {
								if (getDenialCount(context, Manifest.permission.ACCESS_FINE_LOCATION) < 2)
									message = message + buildPermissionReason(activity, context, 2, android.Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, true, true);
							}
						} else {
							if (needsLocation) {
								if (getDenialCount(context, Manifest.permission.ACCESS_FINE_LOCATION) < 2)
									message = message + buildPermissionReason(activity, context, 6, Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, true, true);
							} else {
								if (getDenialCount(context, Manifest.permission.ACCESS_FINE_LOCATION) < 2)
									message = message + buildPermissionReason(activity, context, 2, android.Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, true, true);
							}
						}
					}
			}

			// The testing denial note is appended only when at least one rationale was added, so
			// an empty result stays "".
			if (message.length() > 0)
				message = message + getDenialNote(context, true);
		}
		return message;
	}

    /**
     * Does nothing beyond resetting the permission array unless isAutomatic is true and the API
     * level is 23 or higher. Unused slots stay "" and are dropped before requestPermissions.
     */
    public void requestPermissions(Activity activity, Context context, boolean isAutomatic) {
        // The array is reset before the early returns, so a call with isAutomatic false or below
        // API 23 still empties whatever a pending dialog would request.
        permissions = new String[4];
        permissions[0] = "";
        permissions[1] = "";
        permissions[2] = "";
        permissions[3] = "";

        if (!isAutomatic)
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        pendingMessage = "";
        int dialogMessages = 0;

        // Ask for location permission...
        // ACCESS_FINE_LOCATION permission is needed to get cell signal.
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && getDenialCount(context, Manifest.permission.ACCESS_FINE_LOCATION) < 2) {
        	// Location takes slot 0. Index 2 with isFirst false gives the cell-signal line without
        	// the Bluetooth line, and English adds a signal-strength example after it.
        	permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
            pendingMessage = pendingMessage + buildPermissionReason(activity, context, 2, Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, false, false);
            if (ScrollingActivityStart.english)
                pendingMessage = pendingMessage + "e.g. signal strength" + "\n";
        	dialogMessages++;
        }

        // Ask for phone state permission...
        if (ScrollingActivityStart.isAndInfo()) {
            // Phone state is asked for here only in the isAndInfo variant. Unlike other flows,
            // there is no telephony check.
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    && getDenialCount(context, Manifest.permission.READ_PHONE_STATE) < 2) {
                // Phone state takes slot 1, so a request can hold location and phone state
                // together. Slots 2 and 3 stay "" in this flow.
                permissions[1] = Manifest.permission.READ_PHONE_STATE;
                ScrollingActivityStart.reportBuilder.getIdLabel(context, DeviceInfo.phoneType);
                pendingMessage = pendingMessage + buildPermissionReason(activity, context, 0, android.Manifest.permission.READ_PHONE_STATE, DeviceInfo.phoneType, false, false);
                dialogMessages++;
            }
        }

    	// permissionDialogShown is set before the dialog is shown, so requestPermissionsIfNeeded returns early
    	// from then on, whether the user taps OK or Cancel.
    	if (dialogMessages > 0) {
    		// The static flag is set before show() so that it stays set even if building or
    		// showing the dialog throws.
    		this.activity = activity;
            ScrollingActivityStart.permissionDialogShown = true;
    		cancelled = false;
    		// The dialog and the permission request are best effort. Any failure is swallowed,
    		// leaving permissionDialogShown true and no request made.
    		try {
                // Both variants produce the same header, an English literal or the resource
                // string, followed by the accumulated rationale lines.
                String message;
                if (ScrollingActivityStart.isAndInfo()) {
                    if (ScrollingActivityStart.english)
                        message = "Permissions will be requested for:" + "\n" + pendingMessage;
                    else
                        message = context.getString(R.string.permissions_will_be_requested) + ":" + "\n" + pendingMessage;
                } else {
                    if (ScrollingActivityStart.english)
                        message = "Permissions will be requested for:" + "\n" + pendingMessage;
                    else
                        message = context.getString(R.string.permissions_will_be_requested) + ":" + "\n" + pendingMessage;
                }
	            final String cancel = context.getString(android.R.string.cancel);
	    		// show() returns right away. The request happens later, only if the user taps OK,
	    		// and this method returns nothing either way.
	    		new AlertDialog.Builder(activity)
	    			.setMessage(message)
	    			.setPositiveButton
	    				(android.R.string.ok, new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    						// Ask for the permissions
	    						try {
									// Request code 12 is shared with requestPermissionsIfNeeded;
									// requestPermissionsFor uses 13.
									ActivityCompat.requestPermissions(PermissionRequester.this.activity, filledSlots(permissions), 12);
		        				} catch (Exception ignored) {
		        					// No action needed
		        				}
	        				}
	    	    			}
	    	    	)
	      			.setNegativeButton(cancel,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Cancel only records the choice; no permission is requested and
								// permissionDialogShown stays true.
								cancelled = true;
							} catch (Exception ignored) {
								// No action needed
							}
						}
					})
	    	    	.create()
	  	    		.show();
    		} catch (Exception ignored) {
    			// No action needed
    		}
    	}
    }

	/**
	 * Returns true only when the dialog was shown. It returns false when permissionDialogShown is already set,
	 * below API 23, when nothing is needed, or if showing the dialog throws.
	 */
	public boolean requestPermissionsIfNeeded(Activity activity, Context context) {
		// permissionDialogShown is static, so once any instance has shown a dialog from either of
		// the first two flows, every later call returns false at once.
		if (ScrollingActivityStart.permissionDialogShown)
			return false;

		// Reset happens before the API check, and an early return here still clears the array.
		permissions = new String[4];
		permissions[0] = "";
		permissions[1] = "";
		permissions[2] = "";
		permissions[3] = "";

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;

		pendingMessage = "";
		int dialogMessages = 0;

		// The isAndInfo variant asks only for phone state, with the default wording (index 0). The
		// other variant may ask for phone state, camera, audio and location.
		if (ScrollingActivityStart.isAndInfo()) {
			if (ScrollingActivityStart.testEnabled[2]) {
				if (DeviceInfo.hasTelephony(activity, context)) {
					// Check for READ_PHONE_STATE permission
					if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE)
							&& getDenialCount(context, Manifest.permission.READ_PHONE_STATE) < 2) {
						// Permissions are packed from slot 0 in the order found. At most four can
						// be found (phone, camera, audio, location), so the index never passes 3.
						permissions[dialogMessages] = Manifest.permission.READ_PHONE_STATE;
						pendingMessage = pendingMessage + buildPermissionReason(activity, context, 0, android.Manifest.permission.READ_PHONE_STATE, DeviceInfo.phoneType, false, true);
						dialogMessages++;
					}
				}
			}
		} else {
			if (ScrollingActivityStart.testEnabled[2]) {
				if (DeviceInfo.hasTelephony(activity, context)) {
					// Check for READ_PHONE_STATE permission
					if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE)
							&& getDenialCount(context, Manifest.permission.READ_PHONE_STATE) < 2) {
						permissions[dialogMessages] = Manifest.permission.READ_PHONE_STATE;
						pendingMessage = pendingMessage + buildPermissionReason(activity, context, 2, android.Manifest.permission.READ_PHONE_STATE, DeviceInfo.phoneType, false, true);
						dialogMessages++;
					}
				}
			}
			// Check for CAMERA permission
			if (ScrollingActivityStart.testEnabled[8]) {
				if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
						&& getDenialCount(context, Manifest.permission.CAMERA) < 2) {
					permissions[dialogMessages] = android.Manifest.permission.CAMERA;
					pendingMessage = pendingMessage + buildPermissionReason(activity, context, 8, android.Manifest.permission.CAMERA, DeviceInfo.phoneType, false, true);
					dialogMessages++;
				}
			}

			// Check for RECORD_AUDIO permission
			if (ScrollingActivityStart.testEnabled[3]) {
				if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO)
						&& getDenialCount(context, Manifest.permission.RECORD_AUDIO) < 2) {
					permissions[dialogMessages] = android.Manifest.permission.RECORD_AUDIO;
					pendingMessage = pendingMessage + buildPermissionReason(activity, context, 3, android.Manifest.permission.RECORD_AUDIO, DeviceInfo.phoneType, false, true);
					dialogMessages++;
				}
			}

			// Location is wanted by test 6 with GPS wording. Otherwise a debug build still asks
			// for it when test 2 is enabled, with cell-signal and Bluetooth wording.
			if (ScrollingActivityStart.testEnabled[6]) {
				if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
						&& getDenialCount(context, Manifest.permission.ACCESS_FINE_LOCATION) < 2) {
					permissions[dialogMessages] = Manifest.permission.ACCESS_FINE_LOCATION;
					pendingMessage = pendingMessage + buildPermissionReason(activity, context, 6, Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, false, true);
					dialogMessages++;
				}
			} else {
				if (ScrollingActivityStart.debugBuild) {
					if (ScrollingActivityStart.testEnabled[2]) {
						if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
								&& getDenialCount(context, Manifest.permission.ACCESS_FINE_LOCATION) < 2) {
							permissions[dialogMessages] = Manifest.permission.ACCESS_FINE_LOCATION;
							pendingMessage = pendingMessage + buildPermissionReason(activity, context, 2, Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, false, true);
							dialogMessages++;
						}
					}
				}
			}
		}

		if (dialogMessages > 0) {
			// The isAndInfo variant passes isTest false to getDenialNote, while the other variant
			// gets the testing note.
			if (pendingMessage.length() > 0) {
				if (ScrollingActivityStart.isAndInfo())
					pendingMessage = pendingMessage + getDenialNote(context, false);
				else
					pendingMessage = pendingMessage + getDenialNote(context, true);
			}

			this.activity = activity;
			ScrollingActivityStart.permissionDialogShown = true;
			cancelled = false;
			try {
				String cancel = context.getString(android.R.string.cancel);
				// The dialog shows only the fixed resource text followed by " ...".
				new AlertDialog.Builder(activity)
						.setMessage(context.getString(R.string.permissions_will_be_requested) + " ...")
						.setPositiveButton
								(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Ask for the permissions
										try {
											ActivityCompat.requestPermissions(PermissionRequester.this.activity, filledSlots(permissions), 12);
										} catch (Exception ignored) {
											// No action needed
										}
									}
								}
								)
						.setNegativeButton(cancel,  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									cancelled = true;
								} catch (Exception ignored) {
									// No action needed
								}
							}
						})
						.create()
						.show();
				// true means the dialog was shown, not that anything was granted; the user's
				// choice arrives later through the listeners.
				return true;
			} catch (Exception ignored) {
				// No action needed
			}
		}
		return false;
 	}

	/**
	 * Requests the permissions for one test, identified by requestTest. Unlike the other flows, it
	 * ignores the denial count, so it asks again even after repeated denials. It sets dialogShown
	 * and cancelRequested, not permissionDialogShown.
	 */
	public boolean requestPermissionsFor(Activity activity, Context context, int requestTest) {
			// The array and both per-call flags are reset first, so a false return below API 23
			// still leaves dialogShown and cancelRequested false.
			permissions = new String[4];
			permissions[0] = "";
			permissions[1] = "";
			permissions[2] = "";
			permissions[3] = "";
		dialogShown = false;
		cancelRequested = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		pendingMessage = "";
		int dialogMessages = 0;

			// Ask for phone state permission...
			if (requestTest == 0) {
				// Check for READ_PHONE_STATE permission
				if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
					// Each permission has a fixed slot, so tests 0 and 2 share slot 0. Slots left
					// as "" are dropped before requestPermissions.
					permissions[0] = Manifest.permission.READ_PHONE_STATE;
					// getIdLabel is also called inside buildPermissionReason for phone state, so
					// it runs twice here.
					ScrollingActivityStart.reportBuilder.getIdLabel(context, DeviceInfo.phoneType);
					pendingMessage = pendingMessage + buildPermissionReason(activity, context, 0, android.Manifest.permission.READ_PHONE_STATE, DeviceInfo.phoneType, false, true);
					dialogMessages++;
				}
			}

			 // Test 2 can need two permissions: phone state in slot 0 here and location in slot 3
			 // below. Example: with neither granted, filledSlots yields [READ_PHONE_STATE,
			 // ACCESS_FINE_LOCATION], and the message shows the network-check line and then the
			 // cell-signal line.
			 if (requestTest == 2) {
				if (DeviceInfo.hasTelephony(activity, context)) {
					// Check for READ_PHONE_STATE permission
					if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
						permissions[0] = Manifest.permission.READ_PHONE_STATE;
						ScrollingActivityStart.reportBuilder.getIdLabel(context, DeviceInfo.phoneType);
						pendingMessage = pendingMessage + buildPermissionReason(activity, context, 2, android.Manifest.permission.READ_PHONE_STATE, DeviceInfo.phoneType, false, true);
						dialogMessages++;
					}
				}
			}

		// Tests 8 and 9 share the camera request and its wording (index 8).
		if (requestTest == 8 || requestTest == 9) {
			// Check for CAMERA permission
			if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)) {
				permissions[1] = Manifest.permission.CAMERA;
				pendingMessage = pendingMessage + buildPermissionReason(activity, context, 8, android.Manifest.permission.CAMERA, DeviceInfo.phoneType, false, true);
				dialogMessages++;
			}
		}

		if (requestTest == 3) {
			// Check for RECORD_AUDIO permission
			if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)) {
				permissions[2] = Manifest.permission.RECORD_AUDIO;
				pendingMessage = pendingMessage + buildPermissionReason(activity, context, 3, android.Manifest.permission.RECORD_AUDIO, DeviceInfo.phoneType, false, true);
				dialogMessages++;
			}
		}

		// For test 2 the location line uses index 2, so isFirst adds the Bluetooth scan line on
		// devices that have Bluetooth.
		if (requestTest == 6 || requestTest == 2) {
			// Ask for location permission...
			// ACCESS_FINE_LOCATION permission is needed to get cell signal.
			if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
				permissions[3] = Manifest.permission.ACCESS_FINE_LOCATION;
				if (requestTest == 6)
					pendingMessage = pendingMessage + buildPermissionReason(activity, context, 6, Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, false, true);
				else
					pendingMessage = pendingMessage + buildPermissionReason(activity, context, 2, Manifest.permission.ACCESS_FINE_LOCATION, DeviceInfo.phoneType, false, true);
				dialogMessages++;
			}
		}

		if (dialogMessages > 0) {
			if (pendingMessage.length() > 0) {
				// Camera tests get no denial note; every other test gets the testing note.
				if (!(requestTest == 8 || requestTest == 9))
					pendingMessage = pendingMessage + getDenialNote(context, true);
			}

			this.activity = activity;
			dialogShown = true;
			cancelled = false;
			try {
				// Unlike requestPermissionsIfNeeded, this dialog shows the full rationale under
				// the header.
				String message = context.getString(R.string.permissions_will_be_requested) + ":" + "\n" + pendingMessage;
				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setPositiveButton
								(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Ask for the permissions
										try {
											// Request code 13 is used here, where the other two
											// flows use 12.
											ActivityCompat.requestPermissions(PermissionRequester.this.activity, filledSlots(permissions), 13);
										} catch (Exception ignored) {
											// No action needed
										}
									}
								}
								)
						.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Cancel only sets this flag; cancelled is not changed by this
									// dialog.
									cancelRequested = true;
								} catch (Exception ignored) {
									// No action needed
								}
							}
						})
						.create()
						.show();
				// As in requestPermissionsIfNeeded, true means shown, not granted. A thrown
				// exception falls through to false, although dialogShown is already true.
				return true;
			} catch (Exception ignored) {
				// No action needed
			}
		}
		return false;
	}

	/**
	 * The slots that hold a permission; ActivityCompat.requestPermissions refuses empty names.
	 */
	private static String[] filledSlots(String[] permissions) {
		// Keeps the non-empty entries in their slot order. Example: ["", CAMERA, "", ""] becomes
		// [CAMERA]. Every slot must be non-null, since length() is called on each; all callers
		// fill the array with "" first.
		java.util.List<String> filled = new java.util.ArrayList<>();
		for (String permission : permissions) {
			if (permission.length() > 0) {
				filled.add(permission);
			}
		}
		return filled.toArray(new String[0]);
	}
}

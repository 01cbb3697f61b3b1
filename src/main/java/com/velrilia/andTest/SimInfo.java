/*
 * Collects telephony details for display: the phone type, label strings for the device and
 * subscriber identifiers, and how many SIM slots the device has. It also records each slot's SIM
 * state as a number and as localized text, plus the operator and country for single-SIM GSM
 * phones. The constructor does all the work in one pass. It tries the public per-slot
 * TelephonyManager calls first, then falls back to reflection through invokeStringMethod and
 * invokeIntMethod, which turn any failure into PhoneInfoException so the fallbacks can chain.
 * Results are left in public fields, with empty strings or UNKNOWN states for what could not be
 * read. refreshSimState later re-reads only the SIM states, relying on telephonyManager, phoneType
 * and simCount from the constructor.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

import java.lang.reflect.Method;

public final class SimInfo {
	
	/**
	 * Set by the constructor and reused by refreshSimState; stays null when the service is
	 * unavailable.
	 */
	TelephonyManager telephonyManager = null;
	/**
	 * Stays PHONE_TYPE_NONE when there is no telephony service or no radio, which makes
	 * refreshSimState return at once.
	 */
	public int phoneType = TelephonyManager.PHONE_TYPE_NONE;
	public String deviceId = "";
	public String subscriberId = "";

	public boolean dualSim = false;
	public int simCount = 0;
	public int activeSimCount = 0;
	public String deviceIdSlot1 = "";
	public String deviceIdAux = "";

	public int simState = TelephonyManager.SIM_STATE_UNKNOWN;
	public String simStateName = "";
	public String simOperatorName = "";
	public String simCountryCode = "";
	public String simCountryName = "";

	public String deviceIdSlot2 = "";
	public int simState2 = TelephonyManager.SIM_STATE_UNKNOWN;
	public String simStateName2 = "";
	public String simOperator2 = "";
	public String simCountry2 = "";
	
	/**
	 * Used by describeSimState for resource strings; the reflection helpers use the context
	 * argument passed to them instead.
	 */
	private Context context;
	
	/**
	 * Any exception stops the filling of fields and leaves the remaining ones at their current
	 * values.
	 */
	public SimInfo(Activity activity, Context context) {
		try {
			this.context = context;
		    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    if (telephonyManager == null) return;
		    phoneType = telephonyManager.getPhoneType();
		    if (phoneType == TelephonyManager.PHONE_TYPE_NONE) return;
		    
            // Checked only on M and later, where the reflection path below does not run; before M
            // the flag stays true.
            boolean hasPhoneStatePermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
	            		!= PackageManager.PERMISSION_GRANTED) {
	            	hasPhoneStatePermission = false;
	            }
            }
		    
		    // These fields hold resource label text chosen by phone type, not values read from the
		    // device. CDMA gets meid_esn and GSM gets imsi for the subscriber label.
		    deviceId = this.context.getString(R.string.imei);
		    if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) deviceId = this.context.getString(R.string.meid_esn);
		    subscriberId = this.context.getString(R.string.subscriber_id);
		    if (phoneType == TelephonyManager.PHONE_TYPE_GSM) subscriberId = this.context.getString(R.string.imsi);

	        // Assume device does not have multiple SIM cards/slots
	        deviceIdSlot1 = deviceIdSlot2 = "";
	        simCount = 0;
	        dualSim = false;
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		        // On M and later the slot ID fields stay empty, and only this count decides
		        // dualSim.
		        simCount = telephonyManager.getPhoneCount();
		        if (simCount == 2) {
		            dualSim = true;
		        	deviceIdAux = "";
		        	deviceIdSlot2 = "";
		        }
	        	
	        } else if (hasPhoneStatePermission) {
		        // Check for multi-SIM support via reflection on the phone manager implementation
	        	
	        	// Here we expect that we can check for multiple SIM cards, but perhaps their device does not
		        try {
		        	// If either Gemini call fails, per-slot getDeviceId is tried next. If that
		        	// also fails, both slot IDs are cleared.
		        	deviceIdSlot1 = invokeStringMethod(context, "getDeviceIdGemini", 0);
		        	deviceIdSlot2 = invokeStringMethod(context, "getDeviceIdGemini", 1);
		        	deviceIdAux = "";
	            } catch (PhoneInfoException e1) {
	            	deviceIdSlot2 = "";
		        	try {
		        		String deviceForSlot0 = invokeStringMethod(context, "getDeviceId", 0);
		        		String deviceForSlot1 = invokeStringMethod(context, "getDeviceId", 1);
		        		deviceIdSlot1 = deviceForSlot0;
		        		deviceIdSlot2 = deviceForSlot1;
					    // An empty first ID, or the same text from both slots, means no second
					    // slot was found. For example, identical results for slots 0 and 1 leave
					    // simCount at 1.
					    if ((deviceForSlot0.length() == 0) || (deviceForSlot0.equals(deviceForSlot1))) 
					    	deviceIdSlot2 = "";
					} catch (PhoneInfoException ex) {
						deviceIdSlot1 = deviceIdSlot2 = "";
					}
	            }
		        // If we have any data to suggest multiple SIM capabilities on the device, reflection was supported
		        if ((deviceIdSlot2 != null) && (deviceIdSlot2.length() > 0)) {
		        	simCount = 2;
		        	dualSim = true;
		        } else if ((deviceIdSlot1 != null) && (deviceIdSlot1.length() > 0)) {
		        	simCount = 1;
		        	dualSim = false;
		        }
	        }
		    // The single-SIM state is read first, so simState is set even when the multi-slot
		    // lookups below fail.
		    simState = telephonyManager.getSimState();
			simStateName = describeSimState(simState);
	        // Assume device does not have multiple SIMS; if have multi-SIM support, try below
	        simState2 = TelephonyManager.SIM_STATE_UNKNOWN;
	        simStateName2 = "";
		    if (simCount >= 2) {
		        // Check for the states of multiple SIMS of the device (if possible)
		    	try {
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    			simState = telephonyManager.getSimState(0);
		    			simStateName = describeSimState(simState);
		    			simState2 = telephonyManager.getSimState(1);
		    			simStateName2 = describeSimState(simState2);
		    		}
		    	} catch (Exception e1) {
		    		e1.printStackTrace();
				}
		    	try {
		    		// Utilize reflection if none of the above approaches had answers
			 		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) || (simState2 == TelephonyManager.SIM_STATE_UNKNOWN)) {
		    			simState = invokeIntMethod(context, "getSimStateGemini", 0);
		    			simStateName = describeSimState(simState);
		    			simState2 = invokeIntMethod(context, "getSimStateGemini", 1);
		    			simStateName2 = describeSimState(simState2);
		    		}
		    	} catch (PhoneInfoException esex) {
		    		// Reached when a Gemini call fails. If this also fails, whatever states were
		    		// already set are kept.
		    		try {
		    			// Fall back to the per-slot getSimState method
		    			simState = invokeIntMethod(context, "getSimState", 0);
		    			simStateName = describeSimState(simState);
		    			simState2 = invokeIntMethod(context, "getSimState", 1);
		    			simStateName2 = describeSimState(simState2);
		    		} catch (PhoneInfoException ex) {  
		    		}
				}
		    }
		    
		    simOperatorName = "";
		    simCountryCode = "";
		    simCountryName = "";
		    simOperator2 = "";
		    simCountry2 = "";
		    
		    // Operator and country are read only for GSM with a single SIM; every other case keeps
		    // the empty strings set above.
		    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
		        // get the SIM provider, the service provider for the phone's subscription
		    	if (dualSim == false) {
			        simOperatorName = telephonyManager.getSimOperatorName();
			        simCountryCode = telephonyManager.getSimCountryIso().toUpperCase();
			        simCountryName = NetworkOperatorHelper.getCountryName(context, simCountryCode);
		    	}
		    }

		    activeSimCount = 0;
		    // Only ABSENT counts as missing, so UNKNOWN or locked states still add to
		    // activeSimCount. For example, slot one READY and slot two ABSENT give 1.
		    if (simState != TelephonyManager.SIM_STATE_ABSENT) activeSimCount++;
		    if (dualSim && (simState2 != TelephonyManager.SIM_STATE_ABSENT)) activeSimCount++;

		    if (dualSim && (activeSimCount >= 2)) {
		    	subscriberId = "";
		    	deviceIdAux = "";
		    }

	        if (dualSim) {
		        // Check if SIM card is missing if does appear as dual SIM capable
	        	if ((simState2 == TelephonyManager.SIM_STATE_UNKNOWN) && (deviceIdSlot1.equals(deviceIdSlot2)))
		        	dualSim = false;
	        	else if ((simState2 == TelephonyManager.SIM_STATE_UNKNOWN) && (deviceIdSlot2.length() == 0))
		        	dualSim = false;
	        	// Clears the second-slot text so a caller showing slot two sees nothing; simState2
	        	// itself keeps the value that was read.
	        	if (dualSim == false) {
	        		if (activeSimCount >= 2) activeSimCount = 1;
	        		deviceIdSlot2 = "";
	        		simStateName2 = "";
	        		simOperator2 = "";
	        		simCountry2 = "";
	        	}
	    		// On M and later, a platform report of fewer than two slots overrides any earlier
	    		// dual-SIM result.
	    		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (telephonyManager.getPhoneCount() < 2)) {
		        	dualSim = false;
	        		if (activeSimCount >= 2) activeSimCount = 1;
	        		deviceIdSlot2 = "";
	        		simStateName2 = "";
	        		simOperator2 = "";
	        		simCountry2 = "";
	    		}
	        }
	    } catch(Exception ignored) {
		}
	}

	/**
	 * Maps a TelephonyManager SIM state constant to localized text. Values not listed, or a
	 * failing resource lookup, give an empty string.
	 */
	private String describeSimState(int simStateValue) {
		String baseSimState = "";
	    try {
        	if (simStateValue == TelephonyManager.SIM_STATE_ABSENT) {
        		baseSimState = context.getString(R.string.sim_no_sim);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
        		baseSimState = context.getString(R.string.sim_locked_network_pin);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
        		baseSimState = context.getString(R.string.sim_locked_users_sim_pin);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
        		baseSimState = context.getString(R.string.sim_locked_sim_puk);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_READY) {
        		baseSimState = context.getString(R.string.ready);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_UNKNOWN) {
        		baseSimState = context.getString(R.string.unknown);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_NOT_READY) {
        		baseSimState = context.getString(R.string.disabled);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_PERM_DISABLED) {
        		baseSimState = context.getString(R.string.sim_present_but_faulty);
        	} else if (simStateValue == TelephonyManager.SIM_STATE_CARD_IO_ERROR) {
        		baseSimState = context.getString(R.string.sim_card_io_error);
        	}
		} catch (Exception ignored) {
		}
		return baseSimState;
	}

	/**
	 * Calls, by name, a public method taking one int on the runtime class of the TelephonyManager.
	 * A null result gives an empty string. A missing method, an exception inside the call or a
	 * null service all become PhoneInfoException naming the method, which lets callers move on to
	 * the next method name.
	 */
	private String invokeStringMethod(Context ctx, String methodName, int subscription) throws PhoneInfoException {
		String deviceIdNum = "";
	    TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
			Method method = telephonyClass.getMethod(methodName, int.class);
			Object result = method.invoke(telephony, subscription);
			if (result != null) deviceIdNum = result.toString();
		} catch(Exception ex) {
			throw new PhoneInfoException(methodName);
		}
		return deviceIdNum;
	}

	/**
	 * Uses the same lookup as invokeStringMethod but parses the result's text as an int. Null
	 * gives 0, which equals SIM_STATE_UNKNOWN, and non-numeric text becomes PhoneInfoException.
	 */
	private int invokeIntMethod(Context ctx, String methodName, int subscription) throws PhoneInfoException {
		int simStateNumber = 0;
	    TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> telephonyClass = Class.forName(telephony.getClass().getName());
			Method method = telephonyClass.getMethod(methodName, new Class[]{ int.class });
			Object result = method.invoke(telephony, subscription);
			if (result != null) simStateNumber = Integer.parseInt(result.toString());
		} catch(Exception ex) {
			throw new PhoneInfoException(methodName);
		}
		return simStateNumber;
	}

	/**
	 * Checked exception used only to chain the reflection fallbacks in this class.
	 */
	private class PhoneInfoException extends Exception {
		public PhoneInfoException(String description) {
			super(description);
		}
	}
	
	/**
	 * Repeats the constructor's SIM state lookup without recounting slots. With fewer than two
	 * slots it reads the single state and resets slot two to UNKNOWN with empty text. It does
	 * nothing when the constructor found no phone type.
	 */
	public void refreshSimState(Activity activity, Context context) {
		try {
		    if (phoneType == TelephonyManager.PHONE_TYPE_NONE) return;
		    if (simCount >= 2) {
		        // Check for the states of multiple SIMS of the device (if possible)
		    	try {
		    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    			simState = telephonyManager.getSimState(0);
		    			simStateName = describeSimState(simState);
		    			simState2 = telephonyManager.getSimState(1);
		    			simStateName2 = describeSimState(simState2);
		    		}
		    	} catch (Exception e1) {
		    		e1.printStackTrace();
				}
		    	try {
		    		// Utilize reflection if none of the above approaches had answers
			 		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) || (simState2 == TelephonyManager.SIM_STATE_UNKNOWN)) {
		    			simState = invokeIntMethod(context, "getSimStateGemini", 0);
		    			simStateName = describeSimState(simState);
		    			simState2 = invokeIntMethod(context, "getSimStateGemini", 1);
		    			simStateName2 = describeSimState(simState2);
		    		}
		    	} catch (PhoneInfoException esex) {
		    		try {
		    			// Fall back to the per-slot getSimState method
		    			simState = invokeIntMethod(context, "getSimState", 0);
		    			simStateName = describeSimState(simState);
		    			simState2 = invokeIntMethod(context, "getSimState", 1);
		    			simStateName2 = describeSimState(simState2);
		    		} catch (PhoneInfoException ex) {  
		    		}
				}
		    } else {
			    simState = telephonyManager.getSimState();
				simStateName = describeSimState(simState);
		        simState2 = TelephonyManager.SIM_STATE_UNKNOWN;
		        simStateName2 = "";
		    }
		} catch(Exception ignored) {
		}
	}
	

}

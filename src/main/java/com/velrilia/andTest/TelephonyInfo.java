/*
 * Gathers phone type, airplane mode, operator name, mobile network type name and SIM presence from
 * TelephonyManager, first in the constructor and again on each refresh call. refresh reuses the
 * TelephonyManager and phone type stored by the constructor, so it changes nothing unless
 * construction got past both early returns. Every failure is swallowed. The fields written so far
 * keep their new values, and the rest keep their previous ones.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velrilia.andInfo.R;

 /**
  * Reads operator, network type, airplane mode and SIM state once, at construction.
  */
 public class TelephonyInfo {

        /**
         * This stays null when the telephony service is missing; refresh then returns at once.
         */
        TelephonyManager telephony = null;

        public int phoneType = 0;
        public String operatorName = "";
        public String networkTypeName = "";
        public boolean simPresent = false;
        public boolean airplaneMode = false;

        /**
         * When skipGsmStuff is true, the operator name and network type are skipped: operatorName
         * stays empty and networkTypeName is set empty.
         */
        public TelephonyInfo(Activity activity, Context context, boolean skipGsmStuff) {
            String gsmOperatorName = "";
            try {

                this.telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (this.telephony == null) {
                    return;
                }

                this.phoneType = this.telephony.getPhoneType();
                // With no phone radio, construction stops here, so airplaneMode, simPresent and
                // the name fields keep their defaults.
                if (this.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    return;
                }

                // A missing setting reads as 0, meaning off; any non-zero value counts as on.
                this.airplaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

                this.operatorName = "";
                // Only GSM phones read an operator name. An empty name is replaced by the
                // not_connected text, so operatorName then holds text while gsmOperatorName stays
                // empty.
                if ((this.phoneType == TelephonyManager.PHONE_TYPE_GSM) && (!skipGsmStuff)) {
                    gsmOperatorName = this.telephony.getNetworkOperatorName();
                    if (StringUtils.isNotEmpty(gsmOperatorName)) {
                        this.operatorName = gsmOperatorName;
                    } else {
                        this.operatorName = context.getString(R.string.not_connected);
                    }
                }

                // The network type is worked out only when StringUtils.isNotEmpty accepts the GSM
                // operator name that was read. In every other case, including non-GSM phones,
                // skipGsmStuff and the not_connected fallback, networkTypeName is set empty.
                if (!StringUtils.isNotEmpty(gsmOperatorName)) {
                    networkTypeName = "";
                } else {
                    if (!skipGsmStuff) {
                        String networkType = "";
                        int pickedActualType = 0;
                        try {
                            // Any exception while reading the type falls back to 0.
                            pickedActualType = this.telephony.getNetworkType();
                        } catch (Exception ex) {
                            pickedActualType = 0;
                        }
                        int pickedOverrideType = DeviceInfo.getActiveNetworkType(activity, this.telephony);
                        // only the two special codes -777 and -778 are kept as override
                        if (pickedOverrideType != -777 && pickedOverrideType != -778) {
                            pickedOverrideType = pickedActualType;
                        }

                        // The name comes from the actual type. Only when that type is LTE and the
                        // override is one of the two codes is it replaced by LTE plus the
                        // override's name, joined with + for -777 and / for -778. For example,
                        // actual LTE with override -778 gives "LTE / " followed by
                        // getNetworkTypeName(context, -778, true).
                        networkType = DeviceInfo.getNetworkTypeName(context, pickedActualType, false);
                        if (pickedActualType == TelephonyManager.NETWORK_TYPE_LTE) {
                            if (pickedOverrideType == -777) {
                                networkType = "LTE + " + DeviceInfo.getNetworkTypeName(context, pickedOverrideType, true);
                            } else if (pickedOverrideType == -778) {
                                networkType = "LTE / " + DeviceInfo.getNetworkTypeName(context, pickedOverrideType, true);
                            }
                        }

                        // An empty name leaves networkTypeName as it was.
                        if (StringUtils.isNotEmpty(networkType)) {
                            this.networkTypeName = networkType;
                        }

                    }

                }

                // This is reached only if nothing above threw, so an earlier failure leaves
                // simPresent false.
                this.simPresent = DeviceInfo.isSimPresent(context);

            } catch (Exception ex) {
            }
        }

        /**
         * Unlike the constructor, refresh does not clear operatorName first. When the phone is not
         * GSM or skipGsmStuff is true, operatorName keeps its last value while networkTypeName is
         * still emptied. The phone type is not read again.
         */
        public void refresh(Activity activity, Context context, boolean skipGsmStuff) {
            String gsmOperatorName = "";
            try {

                if (this.telephony == null) {
                    return;
                }

                if (this.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    return;
                }

                this.airplaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

                if ((this.phoneType == TelephonyManager.PHONE_TYPE_GSM) && (!skipGsmStuff)) {
                    gsmOperatorName = this.telephony.getNetworkOperatorName();
                    if (gsmOperatorName != null && gsmOperatorName.length() > 0) {
                        this.operatorName = gsmOperatorName;
                    } else {
                        this.operatorName = context.getString(R.string.not_connected);
                    }
                }

                if (!StringUtils.isNotEmpty(gsmOperatorName)) {
                    this.networkTypeName = "";
                } else {
                    if (!skipGsmStuff) {
                        String networkType = "";
                        int pickedActualType = 0;
                        try {
                            pickedActualType = this.telephony.getNetworkType();
                        } catch (Exception ex) {
                            pickedActualType = 0;
                        }
                        int pickedOverrideType = DeviceInfo.getActiveNetworkType(activity, this.telephony);
                        // only the two special codes -777 and -778 are kept as override
                        if (pickedOverrideType != -777 && pickedOverrideType != -778) {
                            pickedOverrideType = pickedActualType;
                        }

                        networkType = DeviceInfo.getNetworkTypeName(context, pickedActualType, false);
                        if (pickedActualType == TelephonyManager.NETWORK_TYPE_LTE) {
                            if (pickedOverrideType == -777) {
                                networkType = "LTE + " + DeviceInfo.getNetworkTypeName(context, pickedOverrideType, true);
                            } else if (pickedOverrideType == -778) {
                                networkType = "LTE / " + DeviceInfo.getNetworkTypeName(context, pickedOverrideType, true);
                            }
                        }

                        if (networkType != null && networkType.length() > 0) {
                            this.networkTypeName = networkType;
                        }

                    }

                }

                // If anything above threw, simPresent keeps its previous value.
                this.simPresent = DeviceInfo.isSimPresent(context);

            } catch (Exception ex) {
            }

        }

    }

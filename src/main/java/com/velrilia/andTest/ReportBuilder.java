/*
 * Assembles a plain-text device report for bug reports and feedback. The report is made of build,
 * network and sensor sections from DeviceInfo plus an OTHER section on location and phone-state
 * permissions, and the class also updates the toolbar title. Each method swallows its own
 * exceptions. The report builders return whatever text was appended before a failure, and
 * updateTitle stops wherever it failed.
 */
package com.velrilia.andTest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.velrilia.andInfo.R;

public class ReportBuilder {

    /**
     * On Android N and later this uses the overload that takes a mode, since the one-argument form
     * is deprecated there. FROM_HTML_MODE_LEGACY keeps the older parsing behavior.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Lines are appended in order, so a failure part-way keeps the earlier lines. When nothing
     * throws, the section ends with a blank line.
     */
    public static String buildOtherInfo(Activity activity, Context context) {
        String report = "";
        try {
            report += "OTHER:\n";

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                report += "LOCATION: granted\n";
            } else {
                report += "LOCATION: not granted\n";
            }

            // The location-setting check runs only from Android 8.1. Nothing is added while
            // location is on. When it is off, Android 10 and later get the longer explanatory text
            // and older versions get one short line.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
                if (!DeviceInfo.isLocationEnabled(context)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        report += "The Android LOCATION setting is turned off. Due to a change by Google in Android 10, this is needed to get some network, WiFi and Bluetooth information.\nTo turn on Android location, please see:\n- Android settings -> Location -> Select On (or Enable)\n\n";
                    } else {
                        report += "Android LOCATION setting is turned off\n";
                    }
                }
            }

            // Phone-state permission is reported only on Android 10 and later. The stored
            // DeviceInfo.telephonyStatus text is added only when the permission is granted and
            // that text is non-empty.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    report += "READ PHONE STATE: granted (network information)\n";
                    if (DeviceInfo.telephonyStatus.length() > 0) {
                        report += "Status: \n" + DeviceInfo.telephonyStatus + "\n";
                    }
                } else {
                    report += "READ PHONE STATE: not granted (network information)\n";
                }
            }

            report += "\n";

        } catch (Exception ex) {
        }
        return report;
    }

    /**
     * Sections are concatenated in a fixed order: build, network, sensors (Lollipop and later
     * only), OTHER, then a blank line. The bug-report text is added when isThankYou is set. The
     * feedback prompt is added only when both isFeedback and the English flag are set.
     */
    public String buildReport(Activity activity, Context context, boolean isThankYou, boolean isFeedback) {
        String description = "";
        try {
            description += DeviceInfo.getBuildInfo(activity, context, false);
            description += DeviceInfo.getNetworkInfo(context, false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                description += DeviceInfo.getSensorInfo(context, false);
            }
            description += buildOtherInfo(activity, context);
            description += "\n";
            if (isThankYou) {
                description += context.getString(R.string.report_a_bug_description);
            }
            if (isFeedback && ScrollingActivityStart.english) {
                description += "If you have a suggestion to help improve this app, please enter a description below:\n[please enter description here]\n";
            }
        } catch (Exception ex) {
        }
        return description;
    }

    /**
     * The literal IMEI is kept only if reading the string resource throws. CDMA phones get the
     * MEID/ESN label, and every other phone type gets the IMEI resource.
     */
    public String getIdLabel(Context context, int phoneType) {
        String idLabel = "IMEI";
        try {
            idLabel = context.getString(R.string.imei);
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                idLabel = context.getString(R.string.meid_esn);
            }
        } catch (Exception ex) {
        }
        return idLabel;
    }

    /**
     * In the andInfo variant, the toolbar image is swapped and the second title hidden before the
     * main title is set from the nameid string resource.
     */
    public void updateTitle(Activity activity, int nameid, boolean showProgress) {
        try {
            boolean isAndInfo = ScrollingActivityStart.isAndInfo();
            if (isAndInfo) {
                ImageView image = activity.findViewById(R.id.action_bar_image);
                image.setImageResource(R.drawable.logo4_narrow_andinfo);
                TextView title2 = activity.findViewById(R.id.toolbar_title2);
                title2.setVisibility(View.GONE);
            }
            TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
            title.setText(activity.getString(nameid));
            // With showProgress, large screens get 14sp text. Other screens change size only when
            // the lang resource is ru, to 16sp; otherwise the layout's size stays. The counter
            // then shows completed and enabled tests: for example, 3 and 10 with "of" as the
            // resource give [3 of 10].
            if (showProgress) {
                if (DeviceInfo.isLargeScreen(activity)) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    if ("ru".equals(activity.getString(R.string.lang))) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                }
                TextView count = (TextView) activity.findViewById(R.id.toolbar_title2);
                count.setText(String.format("[%d %s %d]", ScrollingActivityStart.completedTests, activity.getString(R.string.of), ScrollingActivityStart.enabledTests));
            }
        } catch (Exception ex) {
        }
    }
}

package com.velrilia.andTest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.velrilia.andInfo.R;

import java.util.Locale;

public class AboutStresstest extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Both fields stay null until onCreate assigns them, so the instance click handlers that use
     * them only work once onCreate has run.
     */
    Context appContext;
    Activity activity;

    /**
     * Any exception from startActivity is swallowed, including when no app handles ACTION_VIEW, so
     * the call just does nothing.
     */
    public static void openPhoneWorksPage(Activity activity) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apptools.example/android-phone-information/how-a-cell-phone-works/"));
            activity.startActivity(browserIntent);
        } catch (Exception ex) {
            // No Browser installed
        }
    }

    /**
     * Picks a help subpage from the code: -2 is the guided test, 0 to 3 and 10 to 12 are sections,
     * and any other value, such as -1 or 5, opens the base help page. For example, 11 gives the
     * base URL followed by help-thermal-stress-test/.
     */
    public static void openHelpPage(Activity activity, int sectionOrNegSubSection) {
        try {
            String url = "http://apptools.example/android-phone-test/android-phone-test-help/";
            if (sectionOrNegSubSection == -2) {
                url += "help-guided-test/";
            } else if (sectionOrNegSubSection == 0) {
                url += "phone-health-check-monitor/";
            } else if (sectionOrNegSubSection == 1) {
                url += "help-battery/";
            } else if (sectionOrNegSubSection == 2) {
                url += "help-network-wifi/";
            } else if (sectionOrNegSubSection == 3) {
                url += "help-audio/";
            } else if (sectionOrNegSubSection == 10) {
                url += "help-sensors/";
            } else if (sectionOrNegSubSection == 11) {
                url += "help-thermal-stress-test/";
            } else if (sectionOrNegSubSection == 12) {
                url += "help-cpu-memory-storage-battery-tests/";
            }

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        } catch (Exception ex) {
            // No Browser installed
        }
    }

    public static void sendReportEmail(Activity activity, Context appContext) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@apptools.example"});

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, DeviceInfo.getVersionString(appContext, false) + " " + activity.getString(R.string.reportbug));
            // The body holds the current report from ScrollingActivityStart.reportBuilder, so that
            // report must exist before this is called.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, ScrollingActivityStart.reportBuilder.buildReport(activity, appContext, true, false));

            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_mail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, activity.getString(R.string.no_email_clients), Toast.LENGTH_LONG).show();
        }
    }


    public static void openOnlineInstructions(Activity activity, boolean guidedTest) {
        try {
            Intent browserIntent;

            // The variant checks run in a fixed order, and the first one that matches wins; the
            // guidedTest flag only matters when none of the three variants match.
            if (ScrollingActivityStart.isAndInfo())
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apptools.example/android-phone-test/android-phone-information/"));
            else if (ScrollingActivityStart.isAtestPro())
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apptools.example/android-phone-test/android-phone-test-help/"));
            else if (ScrollingActivityStart.isStressTest())
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apptools.example/phone-stress-test/"));
            else {

                // debugBuild forces the introduction page even when guidedTest is false.
                if (guidedTest || ScrollingActivityStart.debugBuild)
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apptools.example/introduction/"));
                else
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apptools.example/android-phone-test/android-phone-test-help/"));
            }
            activity.startActivity(browserIntent);
        } catch (Exception ex) {
            // The message is hard-coded English, so it is shown only when english is set;
            // otherwise a failure is silent.
            if (ScrollingActivityStart.english) {
                String msg = "Unable to open online instructions. Please check a default browser is setup.";
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * openPhoneWorksPage already catches its own exceptions, and it uses the activity field set in
     * onCreate.
     */
    public void howAPhoneWorksView(View v) {
        try {
            openPhoneWorksPage(activity);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Only the andInfo layout has the temperature radio group and the how_a_phone_works view;
        // the other layout has the audio credit instead.
        if (ScrollingActivityStart.isAndInfo()) {
            setContentView(R.layout.activity_about_andinfo);
            if (ScrollingActivityStart.english)
                findViewById(R.id.how_a_phone_works).setVisibility(View.VISIBLE);
            RadioGroup rg=findViewById(R.id.temperature_unit);
            // The temperature unit radio group is driven by the useCelsius flag: true selects
            // Celsius, false selects Fahrenheit.
            rg.check(ScrollingActivityStart.useCelsius ? R.id.radio_celsius : R.id.radio_fahrenheit);
        } else {
            setContentView(R.layout.activity_about_andtest);

            try {
                TextView view = (TextView) findViewById(R.id.audioCopyright);
                // The clickable credit link is built only on API 23 or later, in English mode, and
                // when the default locale's ISO3 language contains "eng"; in every other case the
                // credit is plain text with no link. Any exception here, such as a missing view,
                // is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ScrollingActivityStart.english && Locale.getDefault().getISO3Language().contains("eng")) {

                    view.setText(ReportBuilder.fromHtml(getString(R.string.title_audio) + ": Alex Sample Music (© 2018) <a href='https://open.spotify.com/track/EXAMPLE_TRACK_ID'>on Spotify</a>"));
                    // Without LinkMovementMethod, the anchor from fromHtml would show as a link
                    // but would not respond to taps.
                    view.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    view.setText(getString(R.string.title_audio) + ": Alex Sample Music (© 2018)");
                }
            } catch (Exception ex) {
            }


        }

        // These are assigned after the layout is set, so the code above cannot use them.
        activity = this;
        appContext = getApplicationContext();

        try {
            TextView version = (TextView) findViewById(R.id.about_version);
            // English mode passes false to getVersionString and all other modes pass true.
            String v = (ScrollingActivityStart.english ? DeviceInfo.getVersionString(getApplicationContext(), false) : DeviceInfo.getVersionString(getApplicationContext(), true));
            version.setText(v);
        } catch (Exception ex) {
        }

        try {
            // Other variants keep whatever text the layout gives about_company.
            if (ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAndInfo()) {
                TextView about = (TextView) findViewById(R.id.about_company);
                about.setText("Sample Apps (© 2016-2021)");
            }
        } catch (Exception ex) {
        }

        // Only on versions before API 21, and only for the stress-test variant, the online button
        // gets its green background set in code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (!ScrollingActivityStart.isAndInfo() && ScrollingActivityStart.isStressTest()) {
                    Button button = (Button) findViewById(R.id.online);
                    button.setBackgroundColor(ContextCompat.getColor(appContext, R.color.button_green));
                }
            } catch (Exception ex) {
            }
        }

        // In non-English mode the results image is hidden. In English mode it is halved only on
        // screens larger than 7.0 inches and outside andInfo.
        if (ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isStressTest()) {
            try {
                if (!ScrollingActivityStart.english) {
                    ImageView imageView = (ImageView) findViewById(R.id.image_results);
                    imageView.setVisibility(View.GONE);
                } else if (DeviceInfo.getScreenSizeInches(this) > 7.0 && !ScrollingActivityStart.isAndInfo()) {
                    // Halve the results image on large screens once it has been measured
                    final ImageView imageView = (ImageView) findViewById(R.id.image_results);
                    ViewTreeObserver vto = imageView.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so the resize runs once. Otherwise
                            // the layout pass triggered by setLayoutParams would call it again and
                            // keep halving the image.
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            final int imageHeight = imageView.getMeasuredHeight();
                            final int imageWidth = imageView.getMeasuredWidth();

                            // Uses the measured size from this pass, so a 800x600 image becomes
                            // 400x300. The new LinearLayout params replace the old ones, so any
                            // other layout settings return to their defaults.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth / 2, imageHeight / 2);
                            imageView.setLayoutParams(layoutParams);

                            // Returning true lets the current frame draw instead of cancelling it.
                            return true;
                        }
                    });
                }
            } catch (Exception ex) {
            }
        }

    }


    public void onLicense(View v) {
        try {
            Intent intent;

            // andInfo shows its license as a web page, while other variants open
            // ScrollingActivityLicense inside the app. Failures from either path are ignored.
            if (ScrollingActivityStart.isAndInfo()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apptools.example/phone-information-license/"));
            } else
                intent = new Intent(this, ScrollingActivityLicense.class);

            startActivity(intent);
        } catch (Exception ex) {
        }
    }


    public void onOK(View v) {
        finish();
    }

    /**
     * Handles both temperature radio buttons, which exist only in the andInfo layout.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_celsius:
                // The event for a button becoming unchecked returns early, so only the newly
                // checked button updates the flag and triggers a save.
                if (checked)
                    ScrollingActivityStart.useCelsius = true;
                else
                    return;
                break;
            case R.id.radio_fahrenheit:
                if (checked)
                    ScrollingActivityStart.useCelsius = false;
                else
                    return;
                break;
            default:
                return;
        }
        // Reached only after useCelsius has been set by a checked radio button; unknown ids return
        // before saving.
        com.velrilia.andTest.AppSettings.saveSettingsIfAllowed(appContext);
    }

    /**
     * Only calls through to super, so resuming does not refresh the version, image or radio state.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void onlineInstructions(View v) {
        // Passing false means the fallback variant opens the help page rather than the
        // introduction, unless debugBuild is set.
        openOnlineInstructions(activity, false);
    }


}

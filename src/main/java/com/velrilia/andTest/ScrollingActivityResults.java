/*
 * Builds a results screen as one HTML page in a WebView. The page holds a summary table made from
 * the static test arrays on ScrollingActivityStart, app information, and a device-information
 * section that a background ResultsCollector thread appends to the volatile deviceInfo field.
 * onCreate builds the fixed parts and loads a first page. It then starts the collector and a
 * Handler loop that reloads the page while progress grows, plus one final reload once active turns
 * false. The active flag is shared: the collector clears it when it finishes or fails, and each
 * button handler, onPause and onDestroy clear it so the collector stops at its next check.
 * email_results reuses the same HTML pieces with an email stylesheet, writes them to a file and
 * hands that file to a send chooser.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.velrilia.andInfo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Each public void method that takes a View has the signature Android uses for click handlers, and
 * each one clears active before doing anything else, which ends background collection and triggers
 * the final page reload.
 */
public class ScrollingActivityResults extends AppCompatActivity {

    /**
     * Touched only from onCreate and from the Runnable posted on the Handler created there, so
     * every load into it happens on the thread that ran onCreate.
     */
    WebView webView;
    /**
     * Application context stored in onCreate and passed to DeviceInfo calls, including calls made
     * from the ResultsCollector thread.
     */
    Context context;
    Activity activity;

    /**
     * Written from the UI thread and from ResultsCollector, and read by both. It is volatile so
     * each side sees the other's change. True means collection is still running; false stops the
     * collector at its next check and switches the Handler loop to its final reload.
     */
    volatile boolean active = true;

    /**
     * Incremented by ResultsCollector after the connections section, and in one mode after the
     * processes section. The polling Runnable reloads the page only when this exceeds
     * lastProgress, so mid-collection refreshes happen only at those points.
     */
    int progress = 0;
    /**
     * Value of progress at the last reload; reset to 0 together with progress before the collector
     * starts.
     */
    int lastProgress = 0;

    /**
     * Created in onCreate before the collector thread starts. It stays null if its constructor
     * throws, and it is passed as-is to monitorHtml.
     */
    ScrollingActivityMonitor monitor = null;
    String deviceInfoHeader = "";
    /**
     * Starts as the "collecting device information" placeholder set in onCreate. The collector's
     * first step replaces it, and later steps append to it. email_results looks for the
     * placeholder text to decide whether device information is ready to include.
     */
    volatile String deviceInfo = "";
    String summaryHeader = "";
    /**
     * summaryHeader and summaryBody are both empty when no summary applies, so concatenating them
     * adds nothing to the page or the email.
     */
    String summaryBody = "";

    String htmlHead = "";
    String htmlFooter = "";

    /**
     * Stays empty in stress-test mode, so that part is absent from the page.
     */
    String appInfo = "";

    int pageState = 0;

    /**
     * Does nothing when ScrollingActivityStart.isAndInfo() returns true; otherwise it starts
     * ScrollingActivityRemoveAds from the given activity.
     */
    public static void openRemoveAds(Activity activity, Context context) {

        if (!ScrollingActivityStart.isAndInfo()) {
            Intent i = new Intent(activity, ScrollingActivityRemoveAds.class);
            activity.startActivity(i);
        }
    }

    /**
     * Returns true when DeviceInfo reports a memory-constrained device, or when the heap still has
     * less than 50 MB left to grow into. Any exception during the check returns false, so a failed
     * check counts as not low.
     */
    public static boolean isLowMemory(Activity activity) {

        long maxBytes;
        long totalBytes;
        long freeMB=0;

        try {

        if (DeviceInfo.isMemoryConstrained(activity)) { return true; }

        Runtime runtime = Runtime.getRuntime();

        maxBytes = runtime.maxMemory();
        totalBytes = runtime.totalMemory();

        // Headroom is maxMemory minus totalMemory, the room the heap may still grow into,
        // truncated to whole MB by integer division. Example: max 256 MB and total 210 MB give 46,
        // which is low; 50.9 MB of headroom truncates to 50, which is not low.
        freeMB = (maxBytes -totalBytes)/1024/1024;

        } catch (Exception e) { return  false; }

        if (freeMB<50) { return true; } else { return false; }
    }

    /**
     * Maps a status to a cell class whose spaces let it sit inside a td tag: 1 gives valueOK, 2
     * gives valueNOK (red), 3 gives value1. Any other value, such as 0, gives an empty string, so
     * the cell falls back to the plain td rule.
     */
    private String valueClass(int status) {
        String classValue = "";

        if (status == 1) {
            classValue = " class=\"valueOK\" ";
        } else if (status == 2) {
            classValue = " class=\"valueNOK\" ";
        } else if (status == 3) {
            classValue = " class=\"value1\" ";
        }

        return classValue;
    }

    /**
     * Only status 2 gets the red titleNOK class; every other value, including 0 and 3, gets the
     * normal title class.
     */
    private String titleClass(int status) {
        if (status == 2) {
            return " class=\"titleNOK\" ";
        }
        else { return " class=\"title\" "; }
    }

    /**
     * Stylesheet for the dark in-app page. It is static, so other code can use it without an
     * instance. The two branches differ only in the h3 font size, 24px when english is set and
     * 18px otherwise; h3 carries the overall result heading.
     */
    public static String getResultsStyle() {
        String style = "";

        if (ScrollingActivityStart.english) {
            style = "<style type=\"text/css\">h1  { color:white; font-size:24px;  background:#15a0d7;  padding-left: 10px; padding-top: 3px; padding-bottom: 3px; margin-top: 25px;}h2  { color:white; font-size:18px; padding-left: 10px; }h3  { color:white; font-size:24px;  padding-left: 10px; padding-top: 3px; padding-bottom: 3px; margin-top: 25px;}";
        } else {
            style = "<style type=\"text/css\">h1  { color:white; font-size:24px;  background:#15a0d7;  padding-left: 10px; padding-top: 3px; padding-bottom: 3px; margin-top: 25px;}h2  { color:white; font-size:18px; padding-left: 10px; }h3  { color:white; font-size:18px;  padding-left: 10px; padding-top: 3px; padding-bottom: 3px; margin-top: 25px;}";
        }
        // The td class names here must match those produced by valueClass, titleClass and the
        // literal class attributes in buildResultsTable. getEmailStyle repeats the same names, so
        // one table renders in both places.
        style += "table { width:100%; border: #FFFFFF;  border-width: thin;}td {  color:black }td.heading { background-color: #c0c0c0; font-weight: bold; color:black }td.title { background-color: #f2f010; color:black }td.titleNOK { background-color: #f2f010; color:red }td.value1 { background-color: #f0f1f5; color:black }td.value_bold { background-color: #f0f1f5; color:black; font-weight: bold }td.valueOK { background-color: #f0f1f5; color:black }td.valueNOK { background-color: #f0f1f5; color:red }td.valueRed { background-color: #f0f1f5; color:red;  font-weight: bold  }td.valueOrange { background-color: #f0f1f5; color: #e35503;  font-weight: bold  }td.valueGreen { background-color: #f0f1f5; color: #068000;  font-weight: bold }</style>";

        return style;
    }

    /**
     * Black-text stylesheet for the emailed file. It uses the same td class names as
     * getResultsStyle, so the summary table HTML can be reused unchanged; only the colours, the
     * heading rules and the fixed table width differ.
     */
    private String getEmailStyle() {


        String style = "<style type=\"text/css\">\n";
        style += "h1  { color:black; max-height:999999px; text-decoration: underline; }\n";
        style += "h2  { color:black; max-height:999999px }\n";
        style += "table { width: 480; border: #FFFFFF;  border-width: thin;}\n";
        style += "td {  color:black }\n";
        style += "td.heading { background-color: #bcbcb5; font-weight: bold; color:black }\n";
        style += "td.title { background-color: #f2f010; color:black }\n";
        style += "td.titleNOK { background-color: #f2f010; color:red }\n";
        style += "td.value1 { background-color: #f0f1f5; color:black }\n";
        style += "td.value_bold { background-color: #f0f1f5; color:black; font-weight: bold }";
        style += "td.valueOK { background-color: #f0f1f5; color:black }\n";
        style += "td.valueNOK { background-color: #f0f1f5; color:red; " + " }\n";
        style += "td.valueRed { background-color: #f0f1f5; color:red;  font-weight: bold  }";
        style += "td.valueOrange { background-color: #f0f1f5; color: #e35503;  font-weight: bold  }";
        style += "td.valueGreen { background-color: #f0f1f5; color: #068000;  font-weight: bold }";
        style += "</style>\n";

        return style;
    }

    /**
     * Turns a performance value into five star characters, filled ones first and then hollow ones.
     * Example: perf 100 passes the 96.00000381469727 threshold but not the next one up, giving 4
     * filled stars and 1 hollow star.
     */
    public String starRating(double perf) {

        int stars = 0;

        // Every comparison is strict, so a value exactly on a threshold drops to the lower tier.
        // Example: 32.0 is not above 32.00000047683716, so it gets 1 star. Values of 32 or less,
        // including negatives, also get 1 star.
        if (perf > 128.00000190734863) { stars = 5; }
        else if (perf > 96.00000381469727) { stars = 4; }
        else if (perf > 64.00000095367432) { stars = 3; }
        else if (perf > 32.00000047683716) { stars = 2; }
        else { stars = 1; }

        String stars_text = "";

        // stars is always between 1 and 5, and the two loops together always append exactly five
        // symbols.
        for (int i = 0; i < stars; i++){ stars_text += "&#9733"; }
        for (int i = 0; i < (5-stars); i++){ stars_text += "&#9734"; }

        return stars_text;

    }

    /**
     * Builds an optional extra full-width row that shows a test's label text under its main row.
     * It returns an empty string for an index below 0 or at or above 32, for a null or empty
     * label, and for any test other than 16 whose status is not 2. Any exception also gives an
     * empty string, because html is assigned only at the very end.
     */
    public String testRowHtml(int test, int columnSpan) {

        String html = "";

        try {

            if (test < 0) {
                return html;
            }

            if (test >= 32) {
                return html;
            }

            if (ScrollingActivityStart.testLabels[test] == null) {
                return "";
            }

            String label = ScrollingActivityStart.testLabels[test];

            // Battery discharge test: explain why it was not run
            if (test == 16 && (ScrollingActivityStart.english || "ru".equals(getString(R.string.lang)))) {
                // Only this row shows the explanation; the shared testLabels entry stays empty, so a
                // pass under power save mode still reads as skipped in the battery row.
                if (ScrollingActivityStart.testStatuses[test] == 3) {
                    // With status 3, the fallback text is used only when the stored label is
                    // empty; a non-empty stored label is kept as it is.
                    if (ScrollingActivityStart.testLabels[test].length() == 0) {
                        if ("ru".equals(getString(R.string.lang))) {
                            label = "Разряд аккумулятора не тестировался";
                        } else {
                            label = "Battery discharge not tested";
                        }
                    }
                } else if (ScrollingActivityStart.testStatuses[test] == 1
                        && ScrollingActivityStart.testLabels[test].length() == 0
                        && DeviceInfo.isPowerSaveMode(context)) {
                    // This case matches a passed battery test with an empty label while power save
                    // mode is on. buildResultsTable shows the same combination with status 3 in
                    // the main row.
                    if ("ru".equals(getString(R.string.lang))) {
                        label = "Включен режим энергосбережения. Разряд аккумулятора не тестировался.";
                    } else {
                        label = "NOTE: Power saving mode on. Battery discharge not tested.";
                    }
                }
            }

            // An empty label means no row at all. A test 16 that passed with an empty label
            // outside power save mode therefore adds nothing.
            if(label.length() == 0) {
                return html;
            }

            int cellStatus = ScrollingActivityStart.testStatuses[test];

            // Test 16 gets a detail row for any status once its label is non-empty; every other
            // test gets one only when it failed with status 2.
            if (ScrollingActivityStart.testStatuses[test] == 2 || test == 16) {
                if (columnSpan == 2) {
                    // Use 2 for the two-column device table; any other value produces colspan 3 to
                    // match the three-column hardware table.
                    html = "<tr><td " + valueClass(cellStatus) + " colspan=\"2\">" + label + "</td></tr>";
                } else {
                    html = "<tr><td " + valueClass(cellStatus) + " colspan=\"3\">" + label + "</td></tr>";
                }
            }

        } catch (Exception ignored) { }

        return html;

    }

    /**
     * condition 0..4 maps to a condition name; any other value gives "". With full set, the
     * result is an HTML line prefixed with test 7's name; otherwise it is a plain-text line.
     */
    public String conditionLabel(int condition, boolean full) {
        // The chain is checked from 4 down to 0; negative values and values above 4 match nothing
        // and end in the empty return.
        String conditionName = "";

        if (condition == 4) {
            conditionName = getString(R.string.heavily_used); }
        else if (condition == 3) {
            conditionName = getString(R.string.used); }
        else if (condition == 2) {
            conditionName = getString(R.string.good); }
        else if (condition == 1) {
            conditionName = getString(R.string.excellent); }
        else if (condition == 0) {
            conditionName = getString(R.string.new_condition); }

        if(conditionName.length() > 0) {
            if (full) {
                return ScrollingActivityStart.testNames[7] + ": " + conditionName + "<br>";
            } else {
                // Plain-text form: a newline, three spaces, a colon, then the physical_appearance
                // string directly followed by the condition name, with no separator added here.
                return "\n   : " + getString(R.string.physical_appearance) + conditionName;
            }
        } else {
            return "";
        }

    }

    /**
     * Formats an operation count for a table cell. Counts below one million are printed in full,
     * counts below one billion are shown in millions with one decimal, and larger counts in
     * billions. Example: 2,345,678 gives "2.3" followed by the unit_million string. Negative
     * counts take the first branch. String.format uses the default locale, so the decimal
     * separator follows the device language.
     */
    public String formatCount(long count) {

        String value = "";

        if (count < 1000000) {
            value = String.format("%d", count);
        } else if (count < 1000000000) {
            value = String.format("%.1f %s", (double) count / 1000000, getString(R.string.unit_million));
        } else {
            value = String.format("%.1f %s", (double) count / 1000000000, getString(R.string.unit_billion));
        }

        return value;

    }

    /**
     * Status 1, 2 and 3 map to the ok, nok and skipped strings; any other value, such as 0, gives
     * an empty cell.
     */
    public String resultLabel(int result) {

        String resultLabel = "";

        if (result == 1) {
            resultLabel = getString(R.string.ok);
        } else if (result == 2) {
            resultLabel = getString(R.string.nok);
        } else if (result == 3) {
            resultLabel = getString(R.string.skipped);
        }

        return resultLabel;

    }

    /**
     * Test 7 lists the condition followed by appearance lines. Those lines are gated by flags
     * named screenCracked, screenScratched, bodyScratched, bodyDented and bodySeparated. Hardware
     * tests other than 16 show their operation count.
     */
    public String detailHtml(int test) {
        String html = "";

        if (test == 7) {

            String appearanceDetail = "";
            // The first line is HTML ending in a line break, or empty when the condition is out of
            // range. Each set appearance flag then appends its own line ending in a line break.
            appearanceDetail = conditionLabel( ScrollingActivityStart.condition, true );

            if (ScrollingActivityStart.screenCracked) {
                appearanceDetail += getString(R.string.screen_cracked) + "<br>"; }
            if (ScrollingActivityStart.screenScratched) {
                appearanceDetail += getString(R.string.screen_scratched) + "<br>"; }
            if (ScrollingActivityStart.bodyScratched) {
                appearanceDetail += getString(R.string.body_scratched) + "<br>"; }
            if (ScrollingActivityStart.bodyDented) {
                appearanceDetail += getString(R.string.body_dented) + "<br>"; }
            if (ScrollingActivityStart.bodySeparated) {
                appearanceDetail += getString(R.string.body_seperated) + "<br>"; }
            html = appearanceDetail;
        }
        else if (isHardwareTest(test) && test != 16 ) {
            // Only tests 12 through 15 reach this branch; test 16 and every non-hardware test
            // other than 7 return an empty string.
            html = formatCount(ScrollingActivityStart.testCounts[test]);
        }

        return html;
    }

    /**
     * Tests 12 through 16 count as hardware tests. buildResultsTable puts them in the separate
     * three-column table, and hasDeviceTests leaves them out.
     */
    public boolean isHardwareTest(int test) {
        return ((test == 12) || (test == 13) ||
                (test == 14) || (test == 15) ||
                (test == 16));
    }

    /**
     * Builds a standalone HTML report and sends it as an attachment through a send chooser. The
     * report has the email stylesheet, the summary, the app information and, if collection has
     * produced something, the device information. Clearing active first stops the collector at its
     * next check, so the report holds whatever had been collected by then. Failures inside the
     * inner blocks show their own toast. Anything else, including an Error, reaches the final
     * catch and shows unable_to_send_email followed by the throwable's text.
     */
    public void email_results(View view) {
        active = false;
        try {

            String emailText = "";

            emailText = "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n";
            emailText += "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />\n";
            emailText += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n";
            emailText += "<title>" + DeviceInfo.getAppName(context, false) + " by Sample Studio</title>\n";
            emailText += getEmailStyle();
            emailText += "</head>\n<body text=\"black\">\n";

            emailText += summaryHeader + "\n";
            emailText += summaryBody + "\n";
            emailText += DeviceInfo.appInfoHtml(context, true) + "\n";

            // While deviceInfo still holds the placeholder, meaning the collector has not finished
            // its first section, the device section is left out of the email entirely.
            if (!deviceInfo.contains(getString(R.string.collecting_device_information))) {
                emailText += deviceInfoHeader + "\n";
                emailText += deviceInfo + "\n";
            }

            // The first matching mode picks the help link. A stress-test build that is neither of
            // the first two modes gets no link.
            if (ScrollingActivityStart.isAndInfo()) {
                if (ScrollingActivityStart.english) {
                    emailText += "<p>" +
                            "<small>(<a href=\"http://sample-studio.example/android-phone-information\">" +
                            "Description of information" + "</a>)</small>" +
                            "</p>\n";
                } else {
                    emailText += "<p>" +
                            "<small>(<a href=\"http://sample-studio.example/android-phone-information\">" +
                            getString(R.string.results_explained) + "</a>)</small>" +
                            "</p>\n";
                }
            } else if (ScrollingActivityStart.isAtestPro()) {
                emailText += "<p>" +
                        "<small>(<a href=\"http://sample-studio.example/android-phone-test/android-phone-test-help\">" +
                        getString(R.string.results_explained) + "</a>)</small>" +
                        "</p>\n";
            } else if (!ScrollingActivityStart.isStressTest()) {
                emailText += "<p>" +
                        "<small>(<a href=\"http://sample-studio.example/android-phone-test/android-phone-test-help\">" +
                        getString(R.string.results_explained) + "</a>)</small>" +
                        "</p>\n";
            }

            emailText += "</body>\n</html>\n";

            String filename = "";

            // Set when the report was written to internal storage instead of an external files directory
            boolean internalFile = false;

            // On KitKat and later, the report goes under the app-specific external Documents
            // directory, in a subfolder named by DeviceInfo.getFolderName. Write failures here are
            // not caught locally and go to the outer catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    File directory = new File(ScrollingActivityResults.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "/" + DeviceInfo.getFolderName());
                    // The result of mkdirs is not checked here; the existence check below tries
                    // again on the same path.
                    directory.mkdirs();

                try {
                    // If getExternalFilesDir returns null, this throws. The catch shows a toast,
                    // but execution continues with an empty base path.
                    filename = ScrollingActivityResults.this.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + DeviceInfo.getFolderName();
                } catch (NullPointerException e) {
                    Toast.makeText(this, getString(R.string.unable_to_send_email), Toast.LENGTH_LONG).show();
                }

                File directory2 = new File(filename);

                if (!directory2.exists()) { directory2.mkdirs(); }

                // The file name depends on the mode, so each mode writes and attaches its own
                // report file.
                if (ScrollingActivityStart.isAndInfo()) {
                    filename += "/" + getString(R.string.andinfo_results_filename);
                } else if (ScrollingActivityStart.isStressTest()) {
                    filename += "/" + getString(R.string.stresstest_results_filename);
                } else {
                    filename += "/" + getString(R.string.andtest_results_filename);
                }

                // The write is wrapped in try/finally so the writer is closed even when write or
                // flush throws; the exception then still goes to the outer catch.
                FileOutputStream fout = new FileOutputStream(filename);
                Writer out = new OutputStreamWriter(fout, "UTF-8");
                try {
                    out.write(emailText);
                    out.flush();
                } finally {
                    out.close();
                }

            }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On Jelly Bean up to below KitKat, the root of the app's external files directory
                // is tried first. Any exception there switches to the app's private internal
                // storage.
                boolean newMethod = true;
                try {

                    if (ScrollingActivityStart.isAndInfo()) {
                        filename = getExternalFilesDir(null).getAbsolutePath() + "/" + getString(R.string.andinfo_results_filename);
                    } else if (ScrollingActivityStart.isStressTest()) {
                        filename = getExternalFilesDir(null).getAbsolutePath() + "/" + getString(R.string.stresstest_results_filename);
                    } else {
                        filename = getExternalFilesDir(null).getAbsolutePath() + "/" + getString(R.string.andtest_results_filename);
                    }

                    FileOutputStream fout = new FileOutputStream(filename);
                    Writer out = new OutputStreamWriter(fout, "UTF-8");
                    out.write(emailText);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    newMethod = false;
                }

                if (!newMethod) {

                    if (ScrollingActivityStart.isAndInfo()) {
                        filename = getString(R.string.andinfo_results_filename);
                    } else if (ScrollingActivityStart.isStressTest()) {
                        filename = getString(R.string.stresstest_results_filename);
                    } else {
                        filename = getString(R.string.andtest_results_filename);
                    }

                    // The fallback uses a bare file name with openFileOutput, so filename holds
                    // only the name and not a path. The internal-file branch below depends on that
                    // when it builds the stream URI.
                    FileOutputStream fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
                    Writer out = new OutputStreamWriter(fout, "UTF-8");
                    out.write(emailText);
                    out.flush();
                    out.close();

                }

                // internalFile becomes true only when the external write failed and the
                // private-storage write was used instead.
                internalFile = !newMethod;

            } else {
                // On releases before Jelly Bean, exceptions while writing are ignored and
                // internalFile is set regardless, so the share still goes ahead even if nothing
                // was written.
                try {
                    if (ScrollingActivityStart.isAndInfo()) {
                        filename = getString(R.string.andinfo_results_filename);
                    } else if (ScrollingActivityStart.isStressTest()) {
                        filename = getString(R.string.stresstest_results_filename);
                    } else {
                        filename = getString(R.string.andtest_results_filename);
                    }

                    FileOutputStream outputStream = openFileOutput(filename, Context.MODE_WORLD_READABLE);

                    outputStream.write(emailText.getBytes());
                    outputStream.close();
                } catch (Exception e) {
                }
                internalFile = true;
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");

            String subject = "";
            // Subject priority: isAndInfo, then isAtestPro, then isStressTest, then debugBuild,
            // and otherwise the default subject.
            if (ScrollingActivityStart.isAndInfo()) {
                subject = getString(R.string.andinfo_results_new);
            } else if (ScrollingActivityStart.isAtestPro()) {
                subject = getString(R.string.andtestpro_results_new);
            } else if (ScrollingActivityStart.isStressTest()) {
                subject = getString(R.string.stresstest_results);
            } else if (ScrollingActivityStart.debugBuild) {
                subject = getString(R.string.andtestplus_results_new);
            } else {
                subject = getString(R.string.andtest_results_new);
            }

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

            // For an internal file, the stream extra is a URI built straight from the name or
            // path, not a FileProvider content URI.
            if (internalFile) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filename));
                } else {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/mnt/sdcard/../.." + getFilesDir() + "/" + filename)));
                }

            } else {
                try {

                    File file  = new File(filename);
                    // FileProvider.getUriForFile needs this authority to match a provider declared
                    // for the app, and the file must lie under a path configured for that
                    // provider. Otherwise it throws, and the catch shows a toast and returns
                    // without opening the chooser.
                    Uri fileUri = FileProvider.getUriForFile(context,"com.velrilia.andInfo.contentprovider", file);
                    // Lets the app chosen from the chooser read the content URI; without it, that
                    // app could not open the attachment.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                } catch (Exception e) {
                    String emailErrorMessage = "Problem sharing result report with email app";
                    if (!ScrollingActivityStart.english) {
                        emailErrorMessage = getString(R.string.no_email_clients); }
                    Toast.makeText(this, emailErrorMessage, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            String message = "";
            if (ScrollingActivityStart.isAtestPro()) {
                message = getString(R.string.attached_atestpro_results);
            } else if (ScrollingActivityStart.isAndInfo()) {
                message = getString(R.string.attached_andinfo_results);
            } else if (ScrollingActivityStart.isStressTest()) {
                message = getString(R.string.attached_stresstest_results);
            } else {
                message = getString(R.string.attached_andtest_results);
            }

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

            try {
                // The chooser lets the user pick the receiving app. If no activity can be started,
                // ActivityNotFoundException shows the no_email_clients toast.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, R.string.no_email_clients, Toast.LENGTH_LONG).show();
            }
        } catch (final Throwable t) {

            Toast.makeText(this, getString(R.string.unable_to_send_email) + t.toString(), Toast.LENGTH_LONG).show();
        }

    }

    public void error_info(View view) {

        // As in the other handlers, clearing active ends background collection. Nothing in this
        // class sets it back to true except onCreate.
        active = false;

        // Opens ScrollingActivityErrorInfo except in isAndInfo mode, where the click only stops
        // collection.
        if (!ScrollingActivityStart.isAndInfo()) {
            Intent intent = new Intent(this, ScrollingActivityErrorInfo.class);
            startActivity(intent);
        }

    }

    public void how_phone_works_action(View view) {

        active = false;

        // Only isAndInfo mode opens the page; any exception from the call is swallowed, so a
        // failed open does nothing visible.
        if (ScrollingActivityStart.isAndInfo()) {
            try {
                AboutStresstest.openPhoneWorksPage(activity);
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Merges tests 8 and 9 into one row. A skipped test 8 with a passed test 9 gives 1; otherwise
     * skipped wins over failed, and failed wins over passed, as in combinedCpuStatus.
     */
    public int combinedCameraStatus() {

        int resultStatus = 0;

        // Worked cases: 8 is 3 and 9 is 1 gives 1; 8 is 2 and 9 is 3 gives 3, because skipped is
        // checked before failed; 8 is 1 and 9 is 2 gives 2; 8 is 0 and 9 is 1 matches no rule and
        // gives 3.
        if ((ScrollingActivityStart.testStatuses[8] == 3) &&
                (ScrollingActivityStart.testStatuses[9] == 1)) {
            resultStatus = 1;
        } else if ((ScrollingActivityStart.testStatuses[8] == 3) ||
                (ScrollingActivityStart.testStatuses[9] == 3)) {
            resultStatus = 3;
        } else if ((ScrollingActivityStart.testStatuses[8] == 2) ||
                (ScrollingActivityStart.testStatuses[9] == 2)) {
            resultStatus = 2;
        } else if ((ScrollingActivityStart.testStatuses[8] == 1) &&
                (ScrollingActivityStart.testStatuses[9] == 1)) {
            resultStatus = 1;
        } else {
            resultStatus = 3;  // default value
        }

        return resultStatus;

    }

    /**
     * Merges tests 12 and 13 into one status. Skipped (3) on either side wins, then failed (2) on
     * either side, and both passed gives 1. Any other mix falls to 3. Example: 12 is 1 and 13 is 0
     * gives 3, so a CPU row with only one half run shows as skipped.
     */
    public int combinedCpuStatus() {

        int resultStatus = 0;

        if ((ScrollingActivityStart.testStatuses[12] == 3) ||
                (ScrollingActivityStart.testStatuses[13] == 3)) {
            resultStatus = 3;
        } else if ((ScrollingActivityStart.testStatuses[12] == 2) ||
                (ScrollingActivityStart.testStatuses[13] == 2)) {
            resultStatus = 2;
        } else if ((ScrollingActivityStart.testStatuses[12] == 1) &&
                (ScrollingActivityStart.testStatuses[13] == 1)) {
            resultStatus = 1;
        } else {
            resultStatus = 3;  // default value
        }

        return resultStatus;

    }

    /**
     * Scans tests 0 to 16 but ignores 12 to 16, so it reports whether any of tests 0 to 11 has a
     * non-zero status; 0 is treated as no result.
     */
    public boolean hasDeviceTests() {

        boolean hasResults = false;

        for (int i = 0; i <= 16; i++) {
            if (ScrollingActivityStart.testStatuses[i] != 0 && !isHardwareTest(i)) {
                hasResults = true;
                break;
            }
        }

        return hasResults;
    }

    /**
     * Reports whether any test from 12 to 16 has a non-zero status; buildResultsTable emits the
     * hardware table only when this is true.
     */
    public boolean hasHardwareTests() {

        for (int i = 12; i <= 16; i++) {
            if (ScrollingActivityStart.testStatuses[i] != 0 && isHardwareTest(i)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Order matters here. The layout is set first, with a fallback to the error activity. Then
     * come the toolbar, context, title and button setup, then the HTML pieces and the first page
     * load. Only after that do the monitor, collector thread and polling Handler start. context
     * must be set before buildResultsTable and the collector use it. Low-memory devices stop after
     * the first load with no background work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean errorOccurred = false;

        try {

            // Both branches use the same layout; isAndInfo mode in english also shows and relabels
            // the how_phone_works button.
            if (ScrollingActivityStart.isAndInfo()) {
                setContentView(R.layout.activity_scrolling_activity_results_no_ads);

                if (ScrollingActivityStart.english) {
                    Button howPhoneWorksButton = (Button) findViewById(R.id.how_phone_works);
                    howPhoneWorksButton.setText("How a phone works / descriptions");
                    howPhoneWorksButton.setVisibility(View.VISIBLE);
                }

            } else {
                setContentView(R.layout.activity_scrolling_activity_results_no_ads);
            }

        } catch (Exception e) {
            errorOccurred = true;
        }

        // If the layout could not be set, this shows the error layout, starts ErrorStarting with
        // "parm1" naming this activity, finishes, and returns before any other field is set.
        if (errorOccurred) {
            setContentView(R.layout.activity_error_starting);

            Intent intent = new Intent(this, ErrorStarting.class);
            Bundle b = new Bundle();
            b.putString("parm1", "ScrollingActivityResults");

            intent.putExtras(b);
            startActivity(intent);
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The application context is kept because the collector thread and DeviceInfo calls use it
        // beyond this method.
        context = getApplicationContext();
        activity = this;

        // isAndInfo or showingResults picks a results title that also depends on whether
        // DeviceInfo.isPhone reports a phone; every other case uses the plain results title.
        if (ScrollingActivityStart.isAndInfo() || ScrollingActivityStart.showingResults) {
            if (DeviceInfo.isPhone(this, context)) {
                ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_results_andInfo, false);
            } else {
                ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_results_andInfo_device, false);
            }
        } else {
            ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_results, false);
        }

        webView = (WebView) findViewById(R.id.results);

        try {
            webView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception ex) {}

        try {
            // remove_ads is hidden in both branches. refer_upgrade is made visible only for
            // isAndInfo or stress-test mode with english set. Any lookup failure is swallowed.
            if (ScrollingActivityStart.isAndInfo() || ScrollingActivityStart.isStressTest()) {
                ((Button) findViewById(R.id.remove_ads)).setVisibility(View.GONE);
                if (ScrollingActivityStart.english) {
                    findViewById(R.id.refer_upgrade).setVisibility(View.VISIBLE);
                }
            } else {
                ((Button) findViewById(R.id.remove_ads)).setVisibility(View.GONE);
            }
        } catch (Exception ex) { }

        pageState = 0;

        // This button is only ever hidden or relabelled from here on, in this method and in
        // buildResultsTable, never made visible, so any single hiding condition wins.
        Button errorInfoButton = (Button) findViewById(R.id.error_info);

        if (ScrollingActivityStart.isAndInfo()) {
            errorInfoButton.setVisibility(View.GONE);
        }

        try {
            if (!ScrollingActivityStart.english) {
                errorInfoButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {}

        // Only the start_again and email_results captions change here, per mode; their click
        // behaviour is decided in start_again and email_results.
        if (ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isStressTest()) {

            Button homeButton = (Button) findViewById(R.id.start_again);
            homeButton.setText(R.string.home);

        } else if (ScrollingActivityStart.isAndInfo()) {

            Button emailResultsButton = (Button) findViewById(R.id.email_results);
            emailResultsButton.setText(R.string.email_report);

            Button updateInfoButton = (Button) findViewById(R.id.start_again);
            updateInfoButton.setText(R.string.update_info);

            if (ScrollingActivityStart.english) {
                Button referUpgradeButton = (Button) findViewById(R.id.refer_upgrade);

                if (ScrollingActivityStart.english && DeviceInfo.isPhoneHardware && DeviceInfo.isPhoneNetwork) {
                    referUpgradeButton.setText("Download the phone test app");
                } else {
                    referUpgradeButton.setText("Download the device test app");
                }

            }
        } else if (ScrollingActivityStart.showingResults) {

            Button emailResultsButton = (Button) findViewById(R.id.email_results);
            emailResultsButton.setText(R.string.email_report);

            Button startAgainButton = (Button) findViewById(R.id.start_again);

            if (DeviceInfo.isPhone(this, context)) {
                startAgainButton.setText(R.string.test_phone);
            } else {
                startAgainButton.setText(R.string.test_device);
            }
        }

        //Hide some controls and sections

        if (!ScrollingActivityStart.debugBuild) {

            findViewById(R.id.request_support_text).setVisibility(View.GONE);
            findViewById(R.id.request_support).setVisibility(View.GONE);

            if (ScrollingActivityStart.english && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N  ) {
                errorInfoButton.setText("Results: more information");
            } else {
                errorInfoButton.setVisibility(View.GONE);
            }

        } else {

            TextView supportText = (TextView) findViewById(R.id.request_support_text);

            if (ScrollingActivityStart.english) {
                supportText.setText("Have feedback, an app bug or a question:");
            } else {
                supportText.setVisibility(View.GONE);
            }

        }

        // Shared head and body opening used by every load of the page. It carries the dark
        // stylesheet and sets white text on a near-black background.
        htmlHead = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>";
        htmlHead += "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />";
        htmlHead += "<title>" + DeviceInfo.getAppName(context, false) + " by Sample Studio</title>";
        htmlHead += getResultsStyle();
        htmlHead += "</head><body text=\"white\" bgcolor=\"#000A0C\">";

        // A summary is built only outside isAndInfo and showingResults, and only when at least one
        // test was selected. Otherwise both summary parts stay empty and the error-info button is
        // hidden, since there is no result to explain.
        if (!ScrollingActivityStart.isAndInfo() && !ScrollingActivityStart.showingResults && (ScrollingActivityStart.countSelectedTests()>0)) {
            summaryHeader = "<h1>" + getString(R.string.results_summary) + "</h1>";
            // buildResultsTable reads the static test arrays and may hide the error-info button
            // itself when nothing failed.
            summaryBody = buildResultsTable();
        } else {
            summaryHeader = "";
            summaryBody = "";
            errorInfoButton.setVisibility(View.GONE);
        }

        if (!ScrollingActivityStart.isStressTest()) {
            appInfo = DeviceInfo.appInfoHtml(context, false);
        }

        deviceInfoHeader = "<h1>" + getString(R.string.device_information) + "</h1>";

        // Placeholder shown until the collector's first section replaces it; email_results also
        // checks for this text.
        deviceInfo = "<b>" + getString(R.string.collecting_device_information) + "</b>";

        htmlFooter = "</body></html>";

        boolean lowMemory = false;

        // The low-memory cut applies only up to KitKat; newer releases always get the full page
        // and background collection.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) && isLowMemory(activity)) {
            // Older low-memory devices only get the summary
            lowMemory = true;
        } else { lowMemory = false; }

        String html = "";

        if (lowMemory) {
            // The low-memory page holds only the summary; app information and device information
            // are left out, and the collector is never started.
            html = htmlHead + summaryHeader + summaryBody + htmlFooter;
        } else {
            html = htmlHead + summaryHeader + summaryBody + appInfo + deviceInfoHeader + deviceInfo + htmlFooter;
        }

        try {
            // A null base URL with inline HTML. If loading throws, the same error-activity path as
            // a layout failure runs and the method returns.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Exception ex) {

            setContentView(R.layout.activity_error_starting);

            Intent intent = new Intent(this, ErrorStarting.class);
            Bundle b = new Bundle();
            b.putString("parm1", "ScrollingActivityResults");

            intent.putExtras(b);
            startActivity(intent);
            finish();

            return;
        }

        // With low memory, active is cleared and nothing more starts, so no thread or Handler loop
        // exists for this instance.
        if (lowMemory) {
            active = false;
            return;
        }

        //start collecting device information in background and update when ready

        try {
            // The monitor is created before the thread starts, so the collector sees the finished
            // object when it reaches monitorHtml.
            monitor = new ScrollingActivityMonitor();
        } catch (Exception ignored) {}

        // active, progress and lastProgress are reset just before the thread starts, so the loop
        // begins from a clean state.
        active = true;
        progress=0;
        lastProgress=0;

        ResultsCollector resultsCollector = new ResultsCollector();
        // The collector runs on a plain thread and only writes fields; it never touches views.
        // Every WebView load goes through the Handler.
        new Thread(resultsCollector).start();

        // A Handler made with no arguments binds to the current thread's Looper, here the main
        // thread, so its Runnables may touch the WebView.
        final Handler handler = new Handler();

        // While active, the page is reloaded only when progress has grown, and the check is
        // reposted every 500 ms. Example: progress goes from 0 to 1 after the connections section,
        // the next tick reloads once and sets lastProgress to 1, and later ticks do nothing until
        // progress grows again or active turns false.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (active) {

                    if (progress> lastProgress) {

                        String newHtml = htmlHead + summaryHeader + summaryBody + appInfo + deviceInfoHeader + deviceInfo + htmlFooter;

                        try {
                            webView.loadDataWithBaseURL(null, newHtml, "text/html", "utf-8", null);
                        } catch (Exception ignored) { }

                        lastProgress = progress;

                    }

                    // Rescheduling happens only in the active branch; the inactive branch loads
                    // once and posts nothing, which ends the loop.
                    handler.postDelayed(this, 500);

                } else {

                    // Final reload with whatever deviceInfo holds, whether the collector finished,
                    // failed, or was stopped early by a pause or a button handler.
                    String newHtml = htmlHead + summaryHeader + summaryBody + appInfo + deviceInfoHeader + deviceInfo + htmlFooter;

                    try {
                        webView.loadDataWithBaseURL(null, newHtml, "text/html", "utf-8", null);
                    } catch (Exception ignored) { }
                }

            }

        }, active ? 500 : 0);

    }

    @Override
    public void onDestroy() {
        // Stops the collector at its next check; a Runnable already scheduled may still run once
        // and do the final reload.
        active = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Clearing active here ends collection for good: onResume does not set it back to true, so
        // returning to the activity shows the partial result without collecting more.
        active = false;
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        try {
            // Hides remove_ads for debug builds or when ads were removed; lookup errors are
            // ignored.
            if (ScrollingActivityStart.debugBuild || ScrollingActivityRemoveAds.adsRemoved) {
                ((Button) findViewById(R.id.remove_ads)).setVisibility(View.GONE);
            }
        } catch (Exception ex) {}

    }

    /**
     * Builds the summary HTML: a two-column table for tests 0 to 11, a three-column table for
     * tests 12 to 16, then one colored overall-result heading. The pass flags and OK/NOK counters
     * are shared by both tables. Each row sits in its own try, so a row that throws is dropped
     * while the others are still built.
     */
    public String buildResultsTable() {

        // Device tests table
        int test;

        // Both flags start true and can only fall to false. With no counted test they stay true,
        // but the overall heading then uses the no-results message, because that check comes
        // first.
        boolean combinedPassedDevice = true;
        boolean combinedOKorSkippedDevice = true;

        int numberTestsOK = 0;
        int numberTestsNOK = 0;

        String htmlResultsTable = "";

        try {
            if (hasDeviceTests()) {  // excludes the hardware and battery discharge tests, which get a separate table

                htmlResultsTable += "";
                htmlResultsTable += "<table>";
                htmlResultsTable += "<tr><td class=\"heading\">" + getString(R.string.test) + "</td><td class=\"heading\" width = \"20%\" >" + getString(R.string.result) + "</td></tr>";

                // Tests 12 to 16 are skipped here by isHardwareTest and handled in the hardware
                // table below.
                for (test = 0; test <= 16 ; test++) {

                    try {
                        boolean hardwareTest = isHardwareTest(test);
                        if (!hardwareTest && ScrollingActivityStart.testStatuses[test] != 0) {

                            int status = ScrollingActivityStart.testStatuses[test];

                            // For test 7, the title cell shows the condition and appearance lines
                            // from detailHtml instead of the test name.
                            if (test == 7) {
                                htmlResultsTable += "<tr><td " + titleClass(status) + ">" + detailHtml(test) + "</td><td " + valueClass(status) + " width = \"20%\">" + resultLabel(status) + "</td></tr>";
                            } else if (test == 9) {
                                // Shown together with test 8
                            } else if (test == 8) {

                                // The camera row appears only when test 8 has a non-zero status.
                                // If test 8 is 0 and test 9 is not, no camera row is shown, yet
                                // test 9 still counts in the tallies.
                                int combinedStatus = combinedCameraStatus();

                                htmlResultsTable += "<tr><td " + titleClass(combinedStatus) + ">" + ScrollingActivityStart.cameraLabel + "</td><td " + valueClass(combinedStatus) + "width = \"20%\">" + resultLabel(combinedStatus) + "</td></tr>";

                                htmlResultsTable += testRowHtml(8, 2);

                                htmlResultsTable += testRowHtml(9, 2);

                            } else if (test == 2) {
                                // The label is replaced by network_and_connections when the device
                                // has telephony or a data connection.
                                String testLabel = ScrollingActivityStart.testNames[test];
                                if (DeviceInfo.isTelephonyDevice(this) || DeviceInfo.hasDataConnection(this)) {
                                    testLabel = getString(R.string.network_and_connections);
                                }

                                htmlResultsTable += "<tr><td " + titleClass(status) + ">" + testLabel + "</td><td " + valueClass(status) + "width = \"20%\">" + resultLabel(status) + "</td></tr>";
                                htmlResultsTable += testRowHtml(test, 2);
                            } else {
                                htmlResultsTable += "<tr><td " + titleClass(status) + ">" + ScrollingActivityStart.testNames[test] + "</td><td " + valueClass(status) + "width = \"20%\">" + resultLabel(status) + "</td></tr>";

                                htmlResultsTable += testRowHtml(test, 2);
                            }

                            // The flags use each test's own raw status, not the merged camera
                            // status, so tests 8 and 9 are judged separately. Example: 8 is 3 and
                            // 9 is 1 shows one passed row but clears combinedPassedDevice.
                            if (combinedPassedDevice && ScrollingActivityStart.testStatuses[test] == 1) { combinedPassedDevice = true; } else { combinedPassedDevice = false; }
                            if (combinedOKorSkippedDevice && (ScrollingActivityStart.testStatuses[test] == 1 || ScrollingActivityStart.testStatuses[test] == 3)) { combinedOKorSkippedDevice = true; } else { combinedOKorSkippedDevice = false; }

                            // Skipped tests (3) add to neither counter. Example: if every counted
                            // test is skipped, both counters stay 0 and the heading reads no
                            // results.
                            if (ScrollingActivityStart.testStatuses[test] == 1) { numberTestsOK++; }
                            if (ScrollingActivityStart.testStatuses[test] == 2) { numberTestsNOK++; }

                        }
                    } catch (Exception ignored) { }
                }

                try { htmlResultsTable = htmlResultsTable + "</table>"; } catch (Exception ignored) { }

            }
        } catch (Exception ignored) { }


        // Hardware tests table

        String htmlHardwareTable = "";

        try {
            // Columns are test, operations and result, so detail rows here use a column span of 3.
            if (hasHardwareTests()) {

                htmlHardwareTable += "<table>";
                htmlHardwareTable += "<tr><td class=\"heading\">" + getString(R.string.test) + "</td><td class=\"heading\">" + getString(R.string.operations) + "</td><td class=\"heading\" width = \"20%\" >" + getString(R.string.result) + "</td></tr>";

                for (test = 12; test <= 16 ; test++) {

                    try {
                        boolean hardwareTest = isHardwareTest(test);

                        if (ScrollingActivityStart.testStatuses[test] != 0 && hardwareTest) {
                            int status = ScrollingActivityStart.testStatuses[test];

                            if (test == 12) {

                                // The CPU row appears only when test 12 has a non-zero status; its
                                // operation count is the sum of tests 12 and 13.
                                int combinedStatus = combinedCpuStatus();

                                long cpuCombinedOps = ScrollingActivityStart.testCounts[12] + ScrollingActivityStart.testCounts[13];
                                htmlHardwareTable += "<tr><td " + titleClass(combinedStatus) + ">" + ScrollingActivityStart.cpuLabel + "</td><td " + valueClass(combinedStatus) + ">" + formatCount(cpuCombinedOps) + "</td><td " + valueClass(combinedStatus) + "width = \"20%\">" + resultLabel(combinedStatus) + "</td></tr>";

                                htmlHardwareTable += testRowHtml(12, 3);
                                htmlHardwareTable += testRowHtml(13, 3);

                            } else if (test == 13) {
                                // Shown together with test 12
                            } else if (test == 16) {

                                // A passed test 16 with an empty label under power save mode is
                                // shown as skipped in this row only. The tallies below still read
                                // the raw status 1, so it counts as passed.
                                if (status == 1 && ScrollingActivityStart.testLabels[test].length() == 0 && DeviceInfo.isPowerSaveMode(context)) {
                                    status = 3;
                                }

                                // detailHtml returns an empty string for test 16, so the
                                // operations cell is blank.
                                htmlHardwareTable += "<tr><td " + titleClass(status) + ">" + ScrollingActivityStart.testNames[test] + "</td><td " + valueClass(status) + ">" + detailHtml(test) + "</td><td " + valueClass(status) + "width = \"20%\">" + resultLabel(status) + "</td></tr>";
                                htmlHardwareTable += testRowHtml(test, 3);

                            } else {

                                htmlHardwareTable += "<tr><td " + titleClass(status) + ">" + ScrollingActivityStart.testNames[test] + "</td><td " + valueClass(status) + ">" + detailHtml(test) + "</td><td " + valueClass(status) + "width = \"20%\">" + resultLabel(status) + "</td></tr>";
                                htmlHardwareTable += testRowHtml(test, 3);
                            }

                            if (combinedPassedDevice && ScrollingActivityStart.testStatuses[test] == 1) { combinedPassedDevice = true; } else { combinedPassedDevice = false; }

                            if (combinedOKorSkippedDevice && (ScrollingActivityStart.testStatuses[test] == 1 || ScrollingActivityStart.testStatuses[test] == 3)) { combinedOKorSkippedDevice = true; } else { combinedOKorSkippedDevice = false; }

                            if (ScrollingActivityStart.testStatuses[test] == 1) { numberTestsOK++; }
                            if (ScrollingActivityStart.testStatuses[test] == 2) { numberTestsNOK++; }

                        }
                    } catch (Exception ignored) { }
                }

                try {
                    // Performance score is only shown for the stress test when all hardware tests passed
                    if (ScrollingActivityStart.isStressTest()
                            && ScrollingActivityStart.testStatuses[12] == 1
                            && ScrollingActivityStart.testStatuses[13] == 1
                            && ScrollingActivityStart.testStatuses[14] == 1
                            && ScrollingActivityStart.testStatuses[15] == 1) {

                        // Counts are divided by 1E09, so the score is in billions of operations.
                        double factor = 1E09;

                        double floatTest = 0;
                        double intTest = 0;
                        double diskReadTest = 0;
                        double diskWriteTest = 0;

                        // initialItem 0 scales counts by 3 (disk write by 2), initialItem 2
                        // divides them by 10 (disk write by 15), and any other value uses them
                        // unchanged.
                        if (ScrollingActivityStart.initialItem == 0) {
                            floatTest = ScrollingActivityStart.testCounts[12] * 3.0;
                            intTest = ScrollingActivityStart.testCounts[13] * 3.0;
                            diskReadTest = ScrollingActivityStart.testCounts[14] * 3.0;
                            diskWriteTest = ScrollingActivityStart.testCounts[15] * 2.0;
                        } else if (ScrollingActivityStart.initialItem == 2) {
                            floatTest = ScrollingActivityStart.testCounts[12] / 10.0;
                            intTest = ScrollingActivityStart.testCounts[13] / 10.0;
                            diskReadTest = ScrollingActivityStart.testCounts[14] / 10.0;
                            diskWriteTest = ScrollingActivityStart.testCounts[15] / 15.0;
                        } else {
                            floatTest = ScrollingActivityStart.testCounts[12];
                            intTest = ScrollingActivityStart.testCounts[13];
                            diskReadTest = ScrollingActivityStart.testCounts[14];
                            diskWriteTest = ScrollingActivityStart.testCounts[15];
                        }

                        // Weighted mean over three: float plus int plus 0.75 times disk read plus
                        // 6 times disk write, all in billions. Example with unscaled counts of
                        // 60e9, 60e9, 40e9 and 5e9: (60 + 60 + 30 + 30) / 3 = 60, which starRating
                        // turns into 2 stars.
                        double performance = (floatTest / factor + intTest / factor + (diskReadTest / factor) * 0.75 + (diskWriteTest / factor) * 6.0) / 3.0;

                        // The score row uses the passed classes and spans the last two columns.
                        String performanceLabel =
                                "<tr><td " + titleClass(1) + ">" + getString(R.string.performance) + "</td><td " + valueClass(1) + "width = \"20%\" " + "colspan=\"2\"" + ">" + starRating(performance) + "</td></tr>";

                        htmlHardwareTable += performanceLabel;
                    }

                    // The closing tag sits inside this try, after the score row, so the table
                    // stays open only if something above throws.
                    htmlHardwareTable = htmlHardwareTable + "</table>";

                } catch (Exception ignored) { }

            }
        } catch (Exception ignored) { }

        // The hardware table always comes after the device table; either may be empty.
        htmlResultsTable += htmlHardwareTable;

        // Overall result

        try {
            if (ScrollingActivityStart.isStressTest()) {

                // First, no passed and no failed test means a gray no-results heading. Otherwise
                // both the all-passed and the passed-or-skipped cases give the same green message,
                // and anything else gives red.
                if (numberTestsOK <= 0 && numberTestsNOK <= 0) {
                    htmlResultsTable += "<h3 " + "style=\"color:#808080\"" + ">" + getString(R.string.result_no_results_stresstest) + "</h3>";
                } else if (combinedPassedDevice) {
                    htmlResultsTable += "<h3 " + "style=\"color:#17C617\"" + ">" + getString(R.string.result_device_ok_stresstest) + "</h3>";
                } else if (combinedOKorSkippedDevice) {
                    htmlResultsTable += "<h3 " + "style=\"color:#17C617\"" + ">" + getString(R.string.result_device_ok_stresstest) + "</h3>";
                } else {
                    htmlResultsTable += "<h3 " + "style=\"color:#EF1717\"" + ">" + getString(R.string.result_device_nok_stresstest) + "</h3>";
                }

            } else {

                if (numberTestsOK <= 0 && numberTestsNOK <= 0) {
                    htmlResultsTable += "<h3 " + "style=\"color:#808080\"" + ">" + getString(R.string.result_no_results) + "</h3>";
                } else if (combinedPassedDevice) {
                    htmlResultsTable += "<h3 " + "style=\"color:#17C617\"" + ">" + getString(R.string.result_device_ok) + "</h3>";
                } else if (combinedOKorSkippedDevice) {
                    htmlResultsTable += "<h3 " + "style=\"color:#17C617\"" + ">" + getString(R.string.result_device_ok) + "</h3>";
                } else {
                    htmlResultsTable += "<h3 " + "style=\"color:#EF1717\"" + ">" + getString(R.string.result_device_nok) + "</h3>";
                }

            }

            // Hides the error-info button when every counted status was 1 or 3. Any failed status,
            // or any other value, leaves it as it was.
            if (combinedPassedDevice || combinedOKorSkippedDevice) {
                Button errorInfoButton = (Button) findViewById(R.id.error_info);
                errorInfoButton.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {}

        return htmlResultsTable;
    }

    public void refer_upgrade(View view) {

        active = false;

        // Opens the store listing only in isAndInfo or stress-test mode; an exception such as a
        // missing store app is swallowed.
        if (ScrollingActivityStart.isAndInfo() || ScrollingActivityStart.isStressTest()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.velrilia.andTest")));
            } catch (Exception ignore) { }
        }

    }

    public void remove_ads(View view) {

        active = false;

        // Only isAndTest mode goes on, and openRemoveAds additionally requires isAndInfo to be
        // false.
        if (ScrollingActivityStart.isAndTest()) {
            openRemoveAds(activity, context); }

    }

    public void request_support(View view) {

        active = false;

        // Sends feedback with the full report from reportBuilder.buildReport as the body. Only
        // ActivityNotFoundException is caught; other exceptions from building the report
        // propagate.
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@sample-studio.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, DeviceInfo.getAppName(context, false) + " " + getString(R.string.feedback));
            emailIntent.putExtra(Intent.EXTRA_TEXT, ScrollingActivityStart.reportBuilder.buildReport(activity, context, true, true));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, getString(R.string.no_email_clients), Toast.LENGTH_LONG).show();
        }

    }

    public void start_again(View view) {

        active = false;

        // In isAndInfo mode, a fresh instance of this activity is started and this one finishes,
        // which reruns onCreate and collects everything again.
        if (ScrollingActivityStart.isAndInfo()) {
            Intent intent = new Intent(this, ScrollingActivityResults.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, ScrollingActivityStart.class);
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing
            // ScrollingActivityStart and reuses that instance instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * Fills deviceInfo section by section in a fixed order and checks active after most steps, so
     * a cleared flag stops work at the next boundary. A normal finish sets active false, which
     * makes the Handler do its final reload. Any exception also clears active, leaving the
     * sections gathered so far.
     */
    public class ResultsCollector implements Runnable {

        @Override
        public void run()
        {
            try
            {
                // Assignment, not append: this replaces the placeholder text, so from here on
                // email_results includes device information.
                deviceInfo = DeviceInfo.deviceHtml(activity, context, true);
                if (!active) { return; }
                else if (!ScrollingActivityStart.isStressTest()) { deviceInfo += DeviceInfo.systemHtml(context); if (!active) { return; } }
                deviceInfo += DeviceInfo.memoryHtml(context, true);
                if (!active) { return; }
                else if (!ScrollingActivityStart.isStressTest()) { deviceInfo += DeviceInfo.connectionsHtml(activity, context); progress++; if (!active) { return; } }
                CpuLoadManager cpu = new CpuLoadManager();
                // Load threads are started only on API 25 and later, or when power save mode is
                // off. They are stopped once cpuHtml returns or throws, before any early return.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 || !DeviceInfo.isPowerSaveMode(context)) { cpu.startThreads(false); }
                // The finally stops the load threads even when cpuHtml throws, before the active
                // check can return.
                try { deviceInfo += DeviceInfo.cpuHtml(context, true); } finally { cpu.stopThreads(); }
                if (!active) { return; }
                // A non-empty testDisplayHtml is reused instead of calling displayHtml.
                if (ScrollingActivityStart.testDisplayHtml.length() > 0) {
                    deviceInfo += ScrollingActivityStart.testDisplayHtml;
                } else {
                    deviceInfo += DeviceInfo.displayHtml(activity, context, true);
                }
                if (!active) { return; }
                deviceInfo += DeviceInfo.sensorsHtml(null, context, true, false);
                if (!active) { return; }
                String batteryInfo = DeviceInfo.batteryHtml(context, true);
                deviceInfo += batteryInfo;
                if (!active) { return; }
                // When batteryHtml returns an empty string, batteryFallbackHtml supplies the
                // battery section instead.
                if (batteryInfo.length() == 0) {
                    deviceInfo += DeviceInfo.batteryFallbackHtml(context, true);
                    if (!active) { return; }
                }
                // The detailed sections are added only outside stress-test mode and only when
                // detailed is set; their final flag depends on isAndTest or isAtestPro.
                if (!ScrollingActivityStart.isStressTest() && ScrollingActivityStart.detailed) {
                    deviceInfo += DeviceInfo.networkHtml(activity, context, true);
                    if (!active) { return; }
                    deviceInfo += DeviceInfo.telephonyHtml(activity, context, true);
                    if (!active) { return; }
                    deviceInfo += DeviceInfo.monitorHtml(activity, context, monitor, true);
                    if (!active) { return; }
                    deviceInfo += DeviceInfo.featuresHtml(activity, context);
                    if (!active) { return; }
                    deviceInfo += DeviceInfo.appsHtml(activity, context, ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAtestPro());
                    if (!active) { return; }
                    deviceInfo += DeviceInfo.servicesHtml(activity, context, ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAtestPro());
                    if (!active) { return; }

                    deviceInfo += DeviceInfo.storageHtml(activity, context);
                    if (!active) { return; }
                    deviceInfo += DeviceInfo.securityHtml(activity, context);
                    if (!active) { return; }
                    // Processes are listed only on KitKat or later. The progress bump here applies
                    // only in isAndInfo mode, and no further bump follows before the end.
                    if (ScrollingActivityStart.detailed && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        deviceInfo += DeviceInfo.processesHtml(activity, context, true, ScrollingActivityStart.isAndTest() || ScrollingActivityStart.isAtestPro());
                        if (ScrollingActivityStart.isAndInfo()) { progress++; }
                        if (!active) { return; }
                    }
                }

                // disabledAppsHtml gets true as its last argument only outside isAndInfo mode and
                // when test 12 is enabled; otherwise it gets false.
                if (ScrollingActivityStart.detailed) {
                    if (ScrollingActivityStart.isAndInfo()) {
                        deviceInfo += DeviceInfo.disabledAppsHtml(context, "", false);
                    } else if (ScrollingActivityStart.testEnabled[12]) {
                        deviceInfo += DeviceInfo.disabledAppsHtml(context, "", true); } else {
                        deviceInfo += DeviceInfo.disabledAppsHtml(context, "", false); }
                }

                // Non-release builds write the debug information and usage log to logcat under the
                // tag "Results"; nothing is added to the page.
                if (ScrollingActivityStart.isRelease()){
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("\n\n");
                    sb.append("Debug information");
                    sb.append("\n\n");
                    sb.append(DeviceInfo.debugInfo);
                    sb.append("\n\n");
                    sb.append(UsageTracker.debugLog);
                    Log.d("Results", sb.toString());
                }
                if (!active) { return; }

                // Clearing active is the completion signal. The Handler sees it on its next tick,
                // does the final reload and stops rescheduling.
                active = false;

            } catch (Exception ex)
            {
                // On any failure, active is cleared so the Handler loop ends and shows whatever
                // deviceInfo already holds.
                active = false;
            }

        }

    }

}

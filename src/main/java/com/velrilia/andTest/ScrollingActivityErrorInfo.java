/*
 * Shows help for failed tests, and in debug builds fetched error text. In debug builds onCreate
 * loads a waiting page into the WebView, then starts a TipsProvider loader whose callback rebuilds
 * the page from the same head and footer. For English on Android N and later, showHelpItem checks
 * the shared ScrollingActivityStart.testStatuses array once per help view, and visibleHelpCount,
 * reset before those calls and read after them, decides whether the help title appears. Exceptions
 * in the help section are swallowed, so the screen keeps whatever was set before the failure.
 */
package com.velrilia.andTest;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrilia.andInfo.R;

/**
 * Shows the latest error information and help for failed tests.
 */
public class ScrollingActivityErrorInfo extends AppCompatActivity {
    /** WebView that holds the error information. */
    WebView webView;
    /**
     * The page parts are fields so the callback can rebuild fullHtml with the same head and
     * footer; outside debug builds they stay empty.
     */
    String htmlHead = "", retrievedMessage = "", htmlFooter = "", fullHtml = "";
    int visibleHelpCount = 0;

    /** Shows the help text for a test whose status is 2 and counts it; hides it otherwise. */
    void showHelpItem( int id, int testIndex ) {
        try {
            // If the view is missing or testIndex is out of range, the exception is caught before
            // the increment, so the count is unchanged.
            TextView helpView = findViewById(id);
            if (ScrollingActivityStart.testStatuses[testIndex] == 2) {
                helpView.setVisibility(View.VISIBLE);
                // Lets links inside the help text respond to taps.
                helpView.setMovementMethod(LinkMovementMethod.getInstance());
                visibleHelpCount++;
            } else
                helpView.setVisibility( View.GONE);
        } catch ( Exception e ) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scrolling_activity_error_info);

        {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (ScrollingActivityStart.english)
                ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_error_info_results, false);
            else
                ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_error_info, false);
        }

        webView = findViewById(R.id.error_info);
        // The WebView is transparent, so the page background shows through.
        webView.setBackgroundColor(Color.TRANSPARENT);

        if ( ScrollingActivityStart.debugBuild ) {
            htmlHead = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /><title>Error information</title>"
                    + ScrollingActivityResults.getResultsStyle() + "</head><body text=\"white\" bgcolor=\"#000A0C\">";

            // This placeholder stays on screen until the loader's callback replaces it.
            retrievedMessage = "<p>Retrieving latest error information from support.example. <br><br>Please wait\u2026</p>";
            htmlFooter = "</body></html>";
            fullHtml = htmlHead + retrievedMessage + htmlFooter;
            webView.loadDataWithBaseURL(null, fullHtml, "text/html", "utf-8", null);

            TipsProvider.TipsLoader loader = TipsProvider.createLoader(this);

            loader.load( new TipsProvider.Callback() {
                @Override
                public void onTipsLoaded(String response, Exception ex) {
                    retrievedMessage = "";
                    // An exception takes precedence over any response; a null or empty response
                    // gets a fixed notice, and any other response is placed into the body
                    // unchanged.
                    if (ex != null)
                        retrievedMessage = ex.getLocalizedMessage();
                    else if (response == null || response.length() == 0)
                        retrievedMessage = "Unable to obtain error information from support.example. Please check your network connection.";
                    else
                        retrievedMessage = response;
                    fullHtml = htmlHead + retrievedMessage + htmlFooter;
                    webView.loadDataWithBaseURL(null, fullHtml, "text/html", "utf-8", null);
                }
            });
        }

		try {
			// Otherwise the help views and title keep the visibility set in the layout.
			if (ScrollingActivityStart.english && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				visibleHelpCount = 0;
				showHelpItem(R.id.help_device_information, 0);
				showHelpItem(R.id.help_battery, 1);
				showHelpItem(R.id.help_network, 2);
				showHelpItem(R.id.help_audio, 3);
				showHelpItem(R.id.help_display, 4);
				showHelpItem(R.id.help_touchscreen, 5);
				showHelpItem(R.id.help_gps, 6);
				showHelpItem(R.id.help_physical_appearance, 7);

				// Camera help covers indexes 8 and 9; it is called with the index that failed.
				if (ScrollingActivityStart.testStatuses[8] == 2 ||
						ScrollingActivityStart.testStatuses[9] == 2)
					showHelpItem(R.id.help_camera, ScrollingActivityStart.testStatuses[8] == 2 ? 8 : 9);

				showHelpItem(R.id.help_sensors, 10);

				// Stress help covers indexes 12 to 16; it is called with the first index that failed.
				if (ScrollingActivityStart.testStatuses[12] == 2 ||
					ScrollingActivityStart.testStatuses[13] == 2 ||
					ScrollingActivityStart.testStatuses[14] == 2 ||
					ScrollingActivityStart.testStatuses[15] == 2 ||
					ScrollingActivityStart.testStatuses[16] == 2
					) {
					int stressIndex = 12;
					// The guard above ensures one of indexes 12 to 16 equals 2, so the loop stops
					// there; for example, statuses 1 at 12 and 2 at 13 give stressIndex 13.
					while (ScrollingActivityStart.testStatuses[stressIndex] != 2)
						stressIndex++;
					showHelpItem(R.id.help_stress, stressIndex);
				}

				TextView helpTitle = findViewById(R.id.help_title);
				// If, for example, only the battery test has status 2, the count is 1 and the
				// title is shown; with no failures it is hidden.
				if ( visibleHelpCount > 0 )
					helpTitle.setVisibility(View.VISIBLE);
				else
					helpTitle.setVisibility(View.GONE);

			}
		} catch ( Exception ex ) {
        }
    }

    /** Called when the back button is pressed.
     * @param view Provided by Android interface & not used.
     */
    public void on_back(View view) {
        finish();
    }
}

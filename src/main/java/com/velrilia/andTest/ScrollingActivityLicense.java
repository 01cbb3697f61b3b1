package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Displays the Terms & Conditions.
 */
public class ScrollingActivityLicense extends Activity {
	/** Reference to the application context of this activity. */
	Context appContext;

	/**
	 * Reads an asset file and returns its lines joined without line breaks.
	 *
	 * @param context  App context.
	 * @param fileName Asset file name.
	 * @return String containing the asset text.
	 * @throws IOException If there was a problem accessing the file.
	 */
	public static String readAssetText(Context context, String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(context.getAssets().open(fileName)));

		// do reading, usually loop until end of file reading
		StringBuilder sb = new StringBuilder();
		// Line breaks are dropped, so two lines join with no space between them; the HTML must not
		// rely on newlines for spacing.
		String mLine = reader.readLine();
		while (mLine != null) {
			sb.append(mLine);
			mLine = reader.readLine();
		}
		// This is skipped when readLine throws, so the stream is not closed on a read error.
		reader.close();
		return sb.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_scrolling_activity_license);
		appContext = getApplicationContext();

		// A missing asset or a read error leaves the text empty without any message.
		try {
			TextView licenseText = (TextView) findViewById(R.id.license);
			licenseText.setTextColor(Color.WHITE);

			String html;
			// Languages not listed here fall back to license.html.
			if ("nl".equals(getString(R.string.lang)))
				html = readAssetText(appContext, "license_nl.html");
			else if ("es".equals(getString(R.string.lang)))
				html = readAssetText(appContext, "license_es.html");
			else if ("de".equals(getString(R.string.lang)))
				html = readAssetText(appContext, "license_de.html");
			else if ("pt".equals(getString(R.string.lang)))
				html = readAssetText(appContext, "license_pt.html");
			else if ("ja".equals(getString(R.string.lang)))
				html = readAssetText(appContext, "license_ja.html");
			else if ("ru".equals(getString(R.string.lang)))
				html = readAssetText(appContext, "license_ru.html");
			else if ("fr".equals(getString(R.string.lang)))
				html = readAssetText(appContext, "license_fr.html");
			else
				html = readAssetText(appContext, "license.html");

			licenseText.setText( ReportBuilder.fromHtml( html ) );
		} catch ( Exception e ) { }
	}

    /**
     * Called when OK button pressed.
     * @param view User interface (not reused)
     */
    public void onOK(View view) {
		finish();
    }
}

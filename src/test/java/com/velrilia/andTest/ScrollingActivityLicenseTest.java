/*
 * Opens ScrollingActivityLicense and checks that its license view shows the English license asset
 * converted from HTML, and that the OK handler finishes the activity.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScrollingActivityLicenseTest {

	@Test
	public void licenseShowsTheEnglishAssetTextAndOkCloses() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ScrollingActivityLicense license = Robolectric.buildActivity(ScrollingActivityLicense.class, new Intent(context, ScrollingActivityLicense.class)).setup().get();

		String text = ((TextView) license.findViewById(R.id.license)).getText().toString();
		assertTrue(text, text.startsWith("License and terms of use"));
		// Comparing with the asset run through ReportBuilder.fromHtml pins the whole shown text,
		// so a change to either the asset or the conversion fails here.
		assertEquals(ReportBuilder.fromHtml(ScrollingActivityLicense.readAssetText(context, "license.html")).toString(), text);
		// onOK is called directly as a click handler, with a null View.
		license.onOK(null);
		assertTrue(license.isFinishing());
	}
}

/*
 * Checks that TestButton takes over the placeholder RelativeLayout with id button0 in the start
 * layout, keeping its id, its place in the parent and all of its children, and leaving the
 * placeholder empty.
 */
package com.velrilia.andTest;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrilia.andInfo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestButtonTest {

	@Test
	public void takesThePlaceholdersPlaceIdAndChildren() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.activity_scrolling_activity_start);
		RelativeLayout placeholder = activity.findViewById(R.id.button0);
		ViewGroup parent = (ViewGroup) placeholder.getParent();
		int index = parent.indexOfChild(placeholder);
		int children = placeholder.getChildCount();

		// Built from the placeholder's id. After this, findViewById(R.id.button0) returns the
		// button itself.
		TestButton button = new TestButton(activity, R.id.button0);
		button.setTextById(R.id.test_button_text1, "Monitor");

		assertSame(button, activity.findViewById(R.id.button0));
		assertSame(button, parent.getChildAt(index));
		assertEquals(children, button.getChildCount());
		assertEquals(0, placeholder.getChildCount());
		assertEquals("Monitor", ((TextView) button.findViewById(R.id.test_button_text1)).getText().toString());
		// Only the button takes clicks; its image child is not clickable.
		assertFalse(button.findViewById(R.id.test_button_image).isClickable());
		assertTrue(button.isClickable());
	}
}

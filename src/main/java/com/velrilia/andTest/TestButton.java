/*
 * Builds a clickable button view that takes the place of a placeholder RelativeLayout already in
 * the activity's layout, adopting the placeholder's children, layout parameters, position and id.
 * Callers can then change an image or text child by id.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrilia.andInfo.R;

public class TestButton extends RelativeLayout {

	public TestButton(Context context, int grp_id) {
		super(context);
		
        View grp = null;
        Activity activity = null;
        
		// If the context is not an Activity, or the id does not point to a RelativeLayout, the
		// view is built but never attached or given the id.
		if ((context instanceof Activity) == false) return;
		activity = (Activity) context;
        grp = activity.findViewById(grp_id);
		if ((grp instanceof RelativeLayout) == false) return;
		RelativeLayout rl_grp = (RelativeLayout) grp;

		setLayoutParams(rl_grp.getLayoutParams());
		setBackground(this.getResources().getDrawable(R.drawable.buttonbackground));
		
		// Move the children of the placeholder layout into this button
		while (rl_grp.getChildCount() > 0) {
			// Index 0 is taken on each pass because removal shifts the rest down, and a child must
			// leave its old parent before addView accepts it. Children are made non-clickable so
			// touches reach the button.
			View ch = rl_grp.getChildAt(0);
			rl_grp.removeViewAt(0);
			addView(ch);
			ch.setClickable(false);
			ch.setFocusable(false);
			ch.setFocusableInTouchMode(false);
		}
		rl_grp.removeAllViews();
		
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(false);

		// Replace the placeholder layout in its parent at the same position
		ViewGroup gp = (ViewGroup) rl_grp.getParent(); 
		// The index is read before removal so the button lands in the same slot.
		int index = gp.indexOfChild(rl_grp);
		gp.removeView(rl_grp);
		gp.addView(this, index);
		
		// The id is set only after the placeholder is gone, so lookups by this id find the button.
		setId(grp_id);
	}
	
	/**
	 * Searches this button's own subtree, so ids of adopted children work; a view that is not an
	 * ImageView is skipped.
	 */
	public void setImageResourceById(int id, int resource_id) {
		View vw = findViewById(id);
		if ((vw instanceof ImageView) == false) return;
		((ImageView) vw).setImageResource(resource_id);
	}

	public void setTextById(int id, CharSequence text) {
		View vw = findViewById(id);
		if ((vw instanceof TextView) == false) return;
		((TextView) vw).setText(text);
	}
}

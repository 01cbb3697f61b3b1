/*
 * Sizes a TextureView to the largest area of a set width:height ratio that fits in the size its
 * parent offers, or to the offered size when either ratio term is zero. setAspectRatio stores the
 * ratio and requests layout, which reruns onMeasure.
 */
package com.velrilia.andTest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

	private int ratioWidth = 0;
	private int ratioHeight = 0;
	private int defaultWidth = 0;
	private int defaultHeight = 0;

	public AutoFitTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAspectRatio(int width, int height) {
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		ratioWidth = width;
		ratioHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if ((ratioWidth == 0) || (ratioHeight == 0)) {
			setMeasuredDimension(width, height);
		} else {
			// Width is the limiting side. For a 4:3 ratio and 1080x1920 offered, 1080 < 2560, so
			// height becomes 810 and the view measures 1080x810.
			if (width < height * ratioWidth / ratioHeight) {
				height = (int) (width * ((float)ratioHeight) / ratioWidth);
				setMeasuredDimension(width, height);
			} else {
				setMeasuredDimension(ratioWidth * height / ratioHeight, height);
			}
		}
	}
}

package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail of a grid cell. The cell has a fixed size, so a new thumbnail asks for no layout pass
 * while the grid scrolls.
 */
public class GridThumbImage extends ImageView {

	private boolean mBlockLayout;

	public GridThumbImage(Context context) {
		super(context);
	}

	public GridThumbImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridThumbImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		mBlockLayout = true;
		super.setImageDrawable(drawable);
		mBlockLayout = false;
	}

	@Override
	public void requestLayout() {
		if (!mBlockLayout) {
			super.requestLayout();
		}
	}
}

package com.almero.app.skypen.component;

import java.io.Serializable;

/**
 * State of the viewer's slide show, kept across a restart of the screen in its saved instance
 * state ("slide_info").
 */
public class SlideShowInfo implements Serializable {
	public int mSlideIndex;
	public int mStatus;
	public int mDuration;
	public int mDelayTime;
	public int mEffect;
	public boolean mRepeat;

	public SlideShowInfo() {

	}
}

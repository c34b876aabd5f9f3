/*
 * Adds no code of its own; its constructor call goes straight to SandboxView.
 */
package com.ex.fotobeard;

import android.content.Context;
import android.util.AttributeSet;

/** The frame laid over the photo, dragged and pinched the same way. */
public class FrameView extends SandboxView {

	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

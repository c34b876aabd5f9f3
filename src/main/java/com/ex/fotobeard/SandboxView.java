/*
 * Turns touches into an image matrix: the first touch copies the fitted matrix and switches to
 * MATRIX scaling, then one-finger moves post-translate it and two-finger moves post-scale it about
 * the fingers' midpoint. The fields last and spacing carry the previous finger point and finger
 * distance from one event to the next, and setImageBitmap returns the view to fit-center until the
 * next touch.
 */
package com.ex.fotobeard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** The photo view: one finger drags the picture, two fingers pinch-scale it. */
public class SandboxView extends ImageView implements View.OnTouchListener {

	Matrix matrix = new Matrix();
	PointF last = new PointF();
	float spacing;

	public SandboxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the bitmap fitted to the view again; the first touch goes on from there. */
	@Override
	public void setImageBitmap(Bitmap bm) {
		setScaleType(ScaleType.FIT_CENTER);
		super.setImageBitmap(bm);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Copying getImageMatrix before the switch keeps the picture where fit-center drew it,
		// instead of jumping to the identity matrix's unscaled top-left placement.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			spacing = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(stays), event.getY(stays));
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float now = spacing(event);
				// Ratio of the current to the previous distance: fingers 40 px apart moving to 80
				// px give scale 2 about their midpoint.
				float scale = now / spacing;
				matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				spacing = now;
			} else {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
			}
			last.set(event.getX(), event.getY());
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}

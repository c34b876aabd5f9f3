/*
 * Shared state between activities: the picked photo's bitmap and the chosen frame index.
 */
package com.ex.fotobeard;

import android.app.Application;
import android.graphics.Bitmap;

public class AppController extends Application {

	Bitmap cropped;
	// 200 shows the default icons drawable; any other value indexes FrameAdapter.ICON.
	int position = 200;
}

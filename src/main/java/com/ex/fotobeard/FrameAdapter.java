/*
 * Feeds the frame grid: the count, items and ids all come from ICON, and each cell shows the
 * drawable at its position.
 */
package com.ex.fotobeard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class FrameAdapter extends BaseAdapter {

	int[] ICON = { R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3 };
	Context context;

	public FrameAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return ICON.length;
	}

	public Object getItem(int position) {
		return ICON[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled cell when the grid passes one, so the cast assumes every cell this
		// adapter makes is an ImageView.
		ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
		image.setAdjustViewBounds(true);
		image.setImageResource(ICON[position]);
		return image;
	}
}

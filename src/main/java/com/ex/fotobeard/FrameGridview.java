/*
 * Lets the user pick a frame: a three-column grid, built in code, shows FrameAdapter's drawables,
 * and a tap stores its index in AppController.position, calls Stars.updateFrame with this
 * activity, then closes.
 */
package com.ex.fotobeard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class FrameGridview extends Activity {

@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(new FrameAdapter(this));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AppController)getApplication()).position = position;
				Stars.updateFrame(FrameGridview.this);
				finish();
			}
		});
		setContentView(grid);
  }
}

/*
 * Serves only as an entry step with no screen: it asks for any image at once, decodes the chosen
 * one into AppController.cropped, opens Stars and always finishes itself.
 */
package com.ex.fotobeard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import java.io.InputStream;

public class MainActivity extends Activity {

	private final int IDD_PICK = 10;

@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, IDD_PICK);
  }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or an empty result skips decoding, so nothing opens and the activity
		// just closes.
		if (requestCode == IDD_PICK && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				((AppController)getApplication()).cropped = BitmapFactory.decodeStream(in);
				in.close();
				// Stars starts only after the bitmap is stored; an open that throws skips this
				// start and lands in the catch.
				startActivity(new Intent(this, Stars.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
  }

  /** Called on an instance made with new, so it works through the view's context alone. */
  public void onGaler(View view) {
		Context context = view.getContext();
		context.startActivity(new Intent(context, MainActivity.class));
  }
}

/*
 * Runs a full-screen editor where a cropped photo from the application object sits under a frame
 * image, and the user drags either layer, mirrors the frame, flattens both, and saves or shares
 * the result. Touch goes to one layer at a time, switched by onEkran and onFrame through the
 * moveFrame flag. bitmap() merges the two views' drawing caches into newBitmap, and onPrimenit,
 * AsyncSave and AsyncPodel all take their image from it. The save dialog passes its chosen row
 * through AsyncSave into saveFormat, which the later share task also reads to pick JPEG or PNG. A
 * banner and an interstitial ad load in onCreate, and the interstitial shows on destroy if it
 * finished loading.
 */
package com.ex.fotobeard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Timer;

public class Stars extends Activity  {

	/**
	 * Dialog id that onSave passes to showDialog and that onCreateDialog matches.
	 */
	private final int IDD_SAVE = 20;
	/**
	 * Current frame image. It is static so that updateFrame can replace it without an instance,
	 * and onRevers replaces it with its mirror.
	 */
	static Bitmap frameBitmap;
	static String[] CONTENT;
    static String[] SAVE;
    static Timer t;
    boolean moveFrame = false;
    Button moveButton;
    Bitmap bitmap, cropped, processedBitmap;
	static int position;
	RelativeLayout realti;
	/**
	 * photoView, frameView and frameAdapter are static and each onCreate overwrites them, so
	 * updateFrame acts on the views of the most recently created screen.
	 */
	static SandboxView photoView;
	static FrameView frameView;
	static LinearLayout lin;
	static FrameAdapter frameAdapter;
	private AdView adView;
	String url = "market://search?q=pub:ExamplePublisher";
	/**
	 * 0 means JPEG and 1 means PNG. Only AsyncSave sets it, from the dialog row, and both tasks
	 * read it.
	 */
	int saveFormat = 0;
	/**
	 * Output slot of bitmap(): its runnable writes the merged image here and bitmap() returns it.
	 */
	Bitmap newBitmap = null;
	Bitmap newBitmap2 = null;
	private static InterstitialAd interstitial;

@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
   	setContentView(R.layout.liststars);
   	// CONTENT gives the dialog title (0), the saved message (1) and the two mode toasts (3 and 4).
   	// SAVE gives the rows of the save dialog.
   	CONTENT = getResources().getStringArray(R.array.seting);
	SAVE = getResources().getStringArray(R.array.save);
    frameAdapter = new FrameAdapter(this);
    // The photo and frame index are read from the AppController application object, not from the
    // Intent.
    bitmap = ((AppController)this.getApplication()).cropped;
    position = ((AppController)this.getApplication()).position;
    moveButton = findViewById(R.id.buttonEkran);
    photoView = findViewById(R.id.SandImageView);
    photoView.setImageBitmap(bitmap);
    frameBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icons);
    frameView = findViewById(R.id.FrameImageView);
    // Position 200 shows the default icons drawable. Any other value indexes frameAdapter.ICON and must be
    // within its range.
    if (position==200){
    	frameView.setImageBitmap(frameBitmap);
    }else{
    	frameBitmap = BitmapFactory.decodeResource(getResources(),frameAdapter.ICON[position]);
    	frameView.setImageBitmap(frameBitmap);
   }
    // When moveFrame is false, touches move the photo; when true, they move the frame. Only one view has
    // a listener at a time.
    if (moveFrame==false){
		 moveButton.setBackgroundResource(R.drawable.ekran_1);
		 photoView.setOnTouchListener(photoView);
	} else {
		 moveButton.setBackgroundResource(R.drawable.ekran_2);
		 frameView.setOnTouchListener(frameView);
	}
    
    // Создаем объект adView.
    adView = new AdView(this);
    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    adView.setAdSize(AdSize.BANNER);

    // Найдем LinearLayout, в который хотим добавить adView
    LinearLayout layout = findViewById(R.id.AdMobADV);
    layout.addView(adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    
    // Create the interstitial and set the adUnitId.
    interstitial = new InterstitialAd(this);
    interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
    //Create ad request.
    AdRequest interstitialRequest = new AdRequest.Builder().build();
    // Begin loading your interstitial.
    interstitial.loadAd(interstitialRequest);
    
    
    
  }
  
  public void onEkran(View view) {
  	moveButton.setBackgroundResource(0);
	// Flips the touch target and removes the old layer's listener, so the two layers never move
	// together. Switching to the frame shows CONTENT[4], and switching back shows CONTENT[3].
	if (moveFrame==false){
			 moveButton.setBackgroundResource(R.drawable.ekran_2);
			 photoView.setOnTouchListener(null);
			 frameView.setOnTouchListener(frameView);
			 moveFrame = true;
			 Toast toast = Toast.makeText(this, CONTENT[4 ],
	    	           Toast.LENGTH_SHORT);
	    	toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
	  } else {
			 moveButton.setBackgroundResource(R.drawable.ekran_1);
			 frameView.setOnTouchListener(null);
			 photoView.setOnTouchListener(photoView);
			 moveFrame = false;
			 Toast toast = Toast.makeText(this, CONTENT[3 ],
	    	           Toast.LENGTH_SHORT);
	    	toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();  
	  }
  }
  
  /**
   * Uses the frameAdapter and frameView statics set by the latest onCreate. Position is used directly as
   * an index into ICON.
   */
  public static void updateFrame(Activity a){
      position = ((AppController)a.getApplication()).position;
      frameBitmap = BitmapFactory.decodeResource(a.getResources(),frameAdapter.ICON[position]);
	  frameView.setImageBitmap(frameBitmap);
   }
  
@Override
protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case IDD_SAVE:
            // showDialog calls this only the first time for an id and reuses the dialog
            // afterwards, so the rows stay as SAVE was loaded in onCreate.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(CONTENT[ 0 ]);
            builder.setItems(SAVE, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
          	    	 // The chosen row index becomes saveFormat: 0 saves a JPEG and 1 saves a PNG.
          	    	 // Other rows do nothing.
          	    	 if (item==0){
		        	    	save(item);
		        	}
          	    if(item==1){
		            save(item);
          	     }
                        
                }
            });
            dialog = builder.create();
            break;
            
        default:
            dialog = null;
        }
        return dialog;
    }
    
    private void save(int format){
    	// The task only passes the row through; the file is written in onPostExecute on the UI
    	// thread.
    	new AsyncSave().execute(format);
    }
  
  
    public void onFrame(View view) {
    	// Opens the frame picker while this screen stays alive. A picked frame can be applied
    	// through the static updateFrame.
    	Intent intent = new Intent(this, FrameGridview.class);
		startActivity(intent);  	
    	moveButton.setBackgroundResource(0);
 		 moveButton.setBackgroundResource(R.drawable.ekran_2);
 		 // Gives touch to the frame, the same way onEkran does when moveFrame is false, but without a
 		 // toast.
 		 photoView.setOnTouchListener(null);
 		 frameView.setOnTouchListener(frameView);
 		 moveFrame = true;   
    }
    
    public void onGaler(View view) {
    	MainActivity m = new MainActivity();
    	m.onGaler(view);
    	finish();
    }
    
    public void onApps(View v) { 
  	  // Opens the store search in url through any app that handles ACTION_VIEW. startActivity
  	  // throws if no app does.
  	  Intent i = new Intent(Intent.ACTION_VIEW); 
  	  i.setData(Uri.parse(url)); 
  	  startActivity(i);
  	}
  
 public void onSave(View v){
		showDialog(IDD_SAVE); 
 }
 
 public void onPodel(View v){
	 new AsyncPodel().execute();
  }
  
  
 public void onRevers (View view) {
		// Posted to the view so the bitmap work runs on the UI thread after the current event.
		view.post(new Runnable() {
			@Override
			public void run() { 
              Matrix matrix = new Matrix();
              // preScale(-1,1) maps x to -x, and postTranslate shifts it back by the width. For a
              // 100-pixel-wide frame, column 0 lands at 100 and column 100 at 0, a horizontal
              // mirror. Each tap mirrors the current frameBitmap, so two taps restore the first
              // look.
              matrix.preScale(-1, 1);
              matrix.postTranslate(frameBitmap.getWidth(),0 );
              frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, false);
              frameView.setImageBitmap(frameBitmap);
              frameView.invalidate();
		}});
	}
  
  public void onPrimenit (View view) {
		view.post(new Runnable() {
			@Override
			public void run() { 
              // Replaces the photo with the merged photo and frame, so the frame becomes part of
              // the photo while frameView still shows its frame on top.
              photoView.setImageBitmap(bitmap());
              photoView.invalidate();
		}});
	}
  
 
  
public Bitmap bitmap(){
	// runOnUiThread runs the block at once when called on the UI thread. Every caller here is on
	// that thread (a posted runnable and two onPostExecute methods), so newBitmap is filled before
	// the return. Called from another thread, the block would be queued, and the return could be
	// null or an older result.
	runOnUiThread(new Runnable() {
		public void run() {
			newBitmap = null;
			// Invalidating first marks the views dirty, so the caches built next come from what
			// the views show now.
			photoView.invalidate();
            frameView.invalidate();
            photoView.buildDrawingCache();
            Bitmap photo = photoView.getDrawingCache();
            frameView.buildDrawingCache();
            Bitmap frame = frameView.getDrawingCache();
            // The result takes the photo view's size. The frame is drawn second at the same origin
            // so it covers the photo, and any part of the frame view beyond that size is cut off.
            newBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas newCanvas = new Canvas(newBitmap);
            newCanvas.drawBitmap(photo, 0, 0, null);
            newCanvas.drawBitmap(frame, 0, 0, null);
       		}
       });         
	return newBitmap;
}


 
 
 @Override
 public void onDestroy() {
 	super.onDestroy();
 	// The interstitial is static, so this is the one loaded by the latest onCreate. It shows only
 	// if its load has finished.
 	displayInterstitial();
 	finish();
 }
 
 
 public void displayInterstitial() {
   	// If Ads are loaded, show Interstitial else show nothing.
   	 if (interstitial.isLoaded()) {
   	 	interstitial.show();
   	 }
   }

 
 class AsyncPodel extends AsyncTask<Void, Void, Void> {
     
     @Override
     protected void onPreExecute() {
         super.onPreExecute();
     }
     @Override
     protected Void doInBackground(Void... params) {
         // Does no background work. Everything runs in onPostExecute on the UI thread, where
         // bitmap() returns its result at once.
         return null;
     }
     
	 @Override
     protected void onPostExecute(Void result){
         super.onPostExecute(result);
         	processedBitmap = bitmap();
         	Time time = new Time();
   		    time.setToNow();
   		    String chooserTitle = getResources().getString(R.string.otpravit_p);
   		    try {
   		    	// saveFormat keeps the format from the last save choice and starts at 0, which means
   		    	// JPEG.
   		    	if (saveFormat==0){
   		    		// The name joins the Time fields with no padding or separators, and Time.month
   		    		// counts from 0. Two shares within the same second reuse the name, and
   		    		// openFileOutput then replaces the earlier file.
   		    		String fileName = "Image_" + Integer.toString(time.year) + Integer.toString(time.month) + 
   		    				Integer.toString(time.monthDay) + Integer.toString(time.hour) + Integer.toString(time.minute) +
   				    		Integer.toString(time.second) + ".jpg";
   		    		// The file goes to the app's private files directory, under the bare name that
   		    		// openFileOutput accepts. The file stays private: the receiving app reads it
   		    		// through the FileProvider Uri.
   		    		FileOutputStream ostream  = openFileOutput(fileName, Context.MODE_PRIVATE);
   		    		processedBitmap.compress(CompressFormat.JPEG, 100, ostream);
   		    		ostream.close();
   		    		Intent share = new Intent(Intent.ACTION_SEND);
   		    		share.setType("image/*");
   		    		share.putExtra(Intent.EXTRA_SUBJECT, fileName);
   		    		// The authority must match the FileProvider declared for this package, and
   		    		// getFileStreamPath points at the same file that openFileOutput wrote. The
   		    		// read grant lets the chosen app open it.
   		    		share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Stars.this, "com.ex.fotobeard.fileprovider", getFileStreamPath(fileName)));
   		    		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
   		    		startActivity(Intent.createChooser(share, chooserTitle));
   	       		}
   		    	// PNG is lossless, so the quality value 100 has no effect here.
   		    	if (saveFormat==1){
   		    		String fileName = "Image_" + Integer.toString(time.year) + Integer.toString(time.month) + 
   		    				Integer.toString(time.monthDay) + Integer.toString(time.hour) + Integer.toString(time.minute) +
   		    				Integer.toString(time.second) + ".png";
   		    		FileOutputStream ostream  = openFileOutput(fileName, Context.MODE_PRIVATE);
   		    		processedBitmap.compress(CompressFormat.PNG, 100, ostream);
   		    		ostream.close();
   		    		Intent share = new Intent(Intent.ACTION_SEND);
   		    		share.setType("image/*");
   		    		share.putExtra(Intent.EXTRA_SUBJECT, fileName);
   		    		share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Stars.this, "com.ex.fotobeard.fileprovider", getFileStreamPath(fileName)));
   		    		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
   		    		startActivity(Intent.createChooser(share, chooserTitle));
   	       		}
   	    	}
  		    catch (Exception e) {
  		    			e.printStackTrace();
  		    			Toast.makeText(Stars.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
  	 	}  
     }
 }

  
  class AsyncSave extends AsyncTask<Integer, Void, Integer> {
      
      @Override
      protected void onPreExecute() {
          super.onPreExecute();       
      }
     
      @Override
      protected Integer doInBackground(Integer... params) {
         	// Passes the first argument through, or null if there is none. onPostExecute unboxes
         	// the result into saveFormat, so execute must be given a value.
         	Integer item = null;
         	if (params.length>0){
        		item = params[0];
        	}
         return item;
      }
     
      @Override
      protected void onPostExecute(Integer result) {
          super.onPostExecute(result);
          // Stored before merging, so a later share uses the same format as this save.
          saveFormat = result;
         	processedBitmap = bitmap();
         	Time time = new Time();
   		    time.setToNow();
   		    // Files go to a PicturesFrames folder at the root of external storage. mkdir's result
   		    // is ignored: an existing folder is fine, and a missing one makes FileOutputStream
   		    // throw below.
   		    File root = new File(Environment
     				.getExternalStorageDirectory()
     				+ File.separator
     				+ "PicturesFrames");
   		    root.mkdir();
   		    String message = CONTENT[ 1 ];
   		  try {
     		    	if (saveFormat==0){
     		    		File file = new File(root, "image_"+ Integer.toString(time.year) + Integer.toString(time.month) + 
     		    				Integer.toString(time.monthDay) + Integer.toString(time.hour) + Integer.toString(time.minute) +
     		    				Integer.toString(time.second) + ".jpg");
     		            OutputStream fOut = new FileOutputStream(file);
         				processedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
         				fOut.flush();
         				fOut.close();
         				// The media scan broadcast lets gallery apps index the new file.
         				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
         				Uri contentUri = Uri.fromFile(file);
         				mediaScanIntent.setData(contentUri);
         				sendBroadcast(mediaScanIntent);
     	       		}
     		    	// A result other than 0 or 1 writes nothing but still shows the saved message.
     		    	if (saveFormat==1){
     		    		File file = new File(root, "image_"+ Integer.toString(time.year) + Integer.toString(time.month) + 
     		    				Integer.toString(time.monthDay) + Integer.toString(time.hour) + Integer.toString(time.minute) +
     		    				Integer.toString(time.second) + ".png");
     		            OutputStream fOut = new FileOutputStream(file);
         				processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
         				fOut.flush();
         				fOut.close();
         				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
         				Uri contentUri = Uri.fromFile(file);
         				mediaScanIntent.setData(contentUri);
         				sendBroadcast(mediaScanIntent);
     	       		}
   		    }		
   	       		catch (Exception e) {
		        	 message = e.getLocalizedMessage();
           }       
	        // Tells that the picture was saved, or why the write failed.
	        Toast toast = Toast.makeText(Stars.this, message,
        	           Toast.LENGTH_LONG);
        	    toast.setGravity(Gravity.CENTER, 0, 0);
        	    toast.show();

      }
  }

}

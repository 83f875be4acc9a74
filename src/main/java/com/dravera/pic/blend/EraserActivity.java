/*
 * Lets the user erase or restore parts of a picture and then hands the result to
 * DoubleExposureActivity. onCreate sizes the canvas, prepares a temp file and starts
 * ImageLoadTask, which decodes a reduced copy of the image off the UI thread and places an
 * EraserView inside the ZoomLayout. Toolbar clicks switch touches between zooming, erasing,
 * restoring and a brush-size panel. The done button renders the ZoomLayout to the temp file,
 * copies it to a numbered PNG, opens the editor and finishes. onDestroy deletes both files and
 * recycles the working bitmap.
 */
package com.dravera.pic.blend;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravera.pic.blend.utils.BitmapScaler;
import com.dravera.pic.blend.utils.ZoomLayout;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EraserActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * canvasHeight is the screen height minus 160dp for the toolbars, e.g. 1920 - 320 = 1600px at
	 * density 2.0; decoded images are fitted into screenWidth by this height.
	 */
	private int screenWidth, screenHeight, canvasHeight;
	private File tempImageFile, outputImageFile;
	private static String fileBaseName;
	private String storageState;
	private String storageRoot;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
	 * still points at this activity.
	 */
	static EraserActivity current;
	private ZoomLayout zoomLayout;
	private EraserView drawingView;
	/**
	 * Mutable copy of the loaded image that the eraser draws on; the activity owns it and recycles
	 * it in onDestroy.
	 */
	private Bitmap bitmap;
	private SharedPreferences preferences;
	private float brushSize;
	private StartAppAd startAppAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eraser);
		current =this;
		
		startAppAd = new StartAppAd(this);
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		try
		{
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		createStorageFiles();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		final RelativeLayout layout = findViewById(R.id.mlayout);
		zoomLayout = findViewById(R.id.mainContainer);
		
		// Zooming is on at start and eraser mode off, so first touches pan or zoom the picture
		// rather than erase it.
		zoomLayout.setTouchListenerEnabled(true);
		
		((SeekBar)findViewById(R.id.brushSizeSeekbar)).setOnSeekBarChangeListener(this);
		
		findViewById(R.id.btnSketch).setOnClickListener(this);
		findViewById(R.id.btnUndo).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);
		findViewById(R.id.btnSetting).setOnClickListener(this);
		findViewById(R.id.btnZoom).setOnClickListener(this);
		findViewById(R.id.doneBtn).setOnClickListener(this);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Used both for the layout height below and as the fit bound in decodeScaledBitmap, so it
		// must be set before ImageLoadTask runs.
		canvasHeight = (int) (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,  dm));
		
		//Creates the view that performs the erasing
		drawingView = new EraserView(this);
		drawingView.setEraserMode(false);
		
		// Default brush is 20dp converted to pixels for the current density.
		brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,  dm);
		drawingView.setBrushSize(brushSize);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, canvasHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.addRule(RelativeLayout.END_OF);
		layout.setLayoutParams(params);
		
		layout.setBackgroundResource(R.drawable.pattern_cute_1);
		
		// Without the "mImageUri" extra nothing is loaded and the eraser view is never added to
		// the ZoomLayout.
		if(getIntent().getStringExtra("mImageUri") != null)
		{
			new ImageLoadTask(getIntent().getStringExtra("mImageUri")).execute();
		}
		
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.addRule(RelativeLayout.END_OF);
		zoomLayout.setLayoutParams(params);
		
	}
	
	private void createStorageFiles() {
		storageRoot = Environment.getExternalStorageDirectory().toString();
		// The temp folder is created before the storage state is checked, so it is attempted even
		// when the file ends up in internal storage.
		new File(storageRoot + "/" + getString(R.string.app_name) + "/" +"temp").mkdirs();
		storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState))//if has storage
			tempImageFile = new File(storageRoot + "/" + getString(R.string.app_name) + "/" +"temp", "erase_1.jpg");
		else//if no storage, save in the file directory
			tempImageFile = new File(getFilesDir(), "erase_1.jpg");
		
		try {
			// createNewFile only makes the file if it is absent; an IOException is printed and the
			// later save will fail on its own.
			tempImageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>{

		Bitmap loadedBitmap = null;
		String imagePath;
		private ProgressDialog progressDialog;
		
		private ImageLoadTask(String imagePath) {
			this.imagePath = imagePath;
			// The fade animation is loaded in the constructor, on the thread that creates the
			// task, and is played when the view appears.
			fadeAnimation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in1);
		}
		
		Animation fadeAnimation;
		
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = new ProgressDialog(EraserActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs off the UI thread; a null result is handled in onPostExecute.
			loadedBitmap = decodeScaledBitmap(imagePath);
			return loadedBitmap;
		}
		
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			// A file that can't be decoded closes the eraser, back to the picker.
			if(result == null)
			{
				progressDialog.dismiss();
				Toast.makeText(EraserActivity.this, "Could not load the image", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			// Keeps a mutable copy in the activity so the eraser can draw on it; btnRefresh hands
			// this same bitmap back to the view to reset it.
			bitmap = result.copy( result.getConfig(), true );
			
			drawingView.startAnimation(fadeAnimation);
			
			drawingView.setBitmap(bitmap);
			//Adds the drawing view to the ZoomLayout
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			// The view is added only once a bitmap exists, so tool buttons have nothing visible to
			// act on before loading ends.
			zoomLayout.addView(drawingView);
			drawingView.setLayoutParams(params);
			
			if(loadedBitmap != null)
			{
				loadedBitmap.recycle();
				loadedBitmap = null;
			}
			
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
	
	private Bitmap decodeScaledBitmap( String imagePath ) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// decoded; an unreadable file gives negative sizes, the loop below is skipped and the
		// second decode returns null.
		BitmapFactory.decodeFile(imagePath, options);
		
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        int reqWidth = 1000;
        int reqHeight = 1000;

        // Halves until both sides fit within 1000px: 4000x3000 becomes 2000x1500 then 1000x750,
        // giving inSampleSize 4.
        while (width > reqWidth || height > reqHeight) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
		
		final BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = inSampleSize;

		// Decode bitmap with inSampleSize set
		Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, options2);
		if(scaledBitmap == null)
			return null;
		// The sampled image is then fitted into the canvas area of screenWidth by canvasHeight.
		return BitmapScaler.scaleBitmap(
				scaledBitmap, screenWidth, canvasHeight, BitmapScaler.ScaleType.FIT);
	}
	
	private void saveAndOpenExposure(){
		
		fileBaseName = "img_bgchanger";

		zoomLayout.setDrawingCacheEnabled(true);
		// The drawing cache captures the ZoomLayout as shown, with the edited eraser view inside
		// it.
		final Bitmap bitmap = zoomLayout.getDrawingCache(true);
		
		FileOutputStream out = null;
		try {
		    out = new FileOutputStream(tempImageFile);
		    // PNG is lossless, so the quality value 90 has no effect.
		    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		    out.close();
		} catch (IOException e) {
		    e.printStackTrace();
		    zoomLayout.setDrawingCacheEnabled(false);
		    Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
		    return;
		}
		
		// A persistent counter numbers the outputs: a stored 0 becomes 1 and the file is
		// img_bgchanger1.png.
		int imgNo = preferences.getInt("count", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("count", ++imgNo);
		editor.apply();
		
		if (Environment.MEDIA_MOUNTED.equals(storageState))//if has storage
			outputImageFile = new File(storageRoot + "/" + getString(R.string.app_name) + "/" + "temp", fileBaseName + imgNo + ".png");
		else//if no storage, save in the file directory
			outputImageFile = new File(getFilesDir(), fileBaseName);

		try {
			// The rendered temp file is copied, not moved, so the temp file remains until
			// onDestroy.
			DoubleExposureActivity.copyFile(tempImageFile, outputImageFile);
		} catch (IOException e) {
			e.printStackTrace();
			zoomLayout.setDrawingCacheEnabled(false);
			Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Each exit path turns the drawing cache off again, so a later save renders fresh content.
		zoomLayout.setDrawingCacheEnabled(false);
		
		//open the editor
		Intent intent = new Intent(this, DoubleExposureActivity.class);
		// The editor receives a file path under the same "mImageUri" key this activity reads.
		intent.putExtra("mImageUri", outputImageFile.getAbsolutePath());
		startActivity(intent);
		
		finish();
		
	}
	
	/**
	 * btnRefresh and doneBtn are not reset here, since they are never marked as selected.
	 */
	private void resetToolButtons() {
		findViewById(R.id.btnSketch).setBackgroundColor(
				ContextCompat.getColor(this,
						R.color.eraserActivityNormal));
		findViewById(R.id.btnUndo).setBackgroundColor(
				ContextCompat.getColor(this,
						R.color.eraserActivityNormal));
		findViewById(R.id.btnZoom).setBackgroundColor(
				ContextCompat.getColor(this,
						R.color.eraserActivityNormal));
		findViewById(R.id.btnSetting).setBackgroundColor(
				ContextCompat.getColor(this, 
						R.color.eraserActivityNormal));
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.doneBtn:
			
			saveAndOpenExposure();
			
			StartAppAd.showAd(this);
			
			break;
			
		// The undo tool sets restoreOnly to true, and the erase tool sets it to false. Both turn off
		// zooming so finger moves reach the eraser view.
		case R.id.btnUndo:
			
			resetToolButtons();
			// Each help text appears once; the flag defaults to true and is stored false after the
			// first showing.
			if(preferences.getBoolean("help2", true))
			{
				showHelpDialog("Move Your finger to UNDO background");
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("help2", false);
				editor.apply();
			}
			findViewById(R.id.btnUndo).setBackgroundColor(
					ContextCompat.getColor(this,
							R.color.eraserActivitySelected));
			findViewById(R.id.panelSetting).setVisibility(View.GONE);
			// undo() runs every time this tool is picked, before restore mode is set.
			drawingView.undo();
			zoomLayout.setTouchListenerEnabled(false);
			
			drawingView.setEraserMode(true);
			drawingView.restoreOnly = true;
			
			break;
			
		case R.id.btnSketch:
			
			resetToolButtons();
			if(preferences.getBoolean("help1", true))
			{
				showHelpDialog("Move Your finger to erase background");
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("help1", false);
				editor.apply();
			}
			findViewById(R.id.btnSketch).setBackgroundColor(
					ContextCompat.getColor(this,
							R.color.eraserActivitySelected));
			findViewById(R.id.btnSketch).setSelected(true);
			findViewById(R.id.panelSetting).setVisibility(View.GONE);
			// Zooming must be off or the ZoomLayout would take the finger moves meant for erasing.
			zoomLayout.setTouchListenerEnabled(false);
			
			drawingView.setEraserMode(true);
			drawingView.restoreOnly = false;
			
			break;
			
		case R.id.btnZoom:
			
			resetToolButtons();
			findViewById(R.id.btnZoom).setBackgroundColor(
					ContextCompat.getColor(this,
							R.color.eraserActivitySelected));
			// Zoom mode gives touches back to the ZoomLayout and turns eraser drawing off.
			zoomLayout.setTouchListenerEnabled(true);
			
			drawingView.setEraserMode(false);
			drawingView.restoreOnly = false;
			
			break;
			
		case R.id.btnSetting:
			
			resetToolButtons();
			// In the settings panel both zooming and erasing are off, so touches on the picture do
			// nothing until another tool is chosen.
			zoomLayout.setTouchListenerEnabled(false);
			
			drawingView.setEraserMode(false);
			drawingView.restoreOnly = false;
			
			findViewById(R.id.btnSetting).setBackgroundColor(
					ContextCompat.getColor(this, R.color.eraserActivitySelected));
			findViewById(R.id.btnUndo).setBackgroundColor(
					ContextCompat.getColor(this,
							R.color.eraserActivityNormal));
			findViewById(R.id.panelSetting).setVisibility(View.VISIBLE);
			
			break;
			
		case R.id.btnRefresh:
			
			resetToolButtons();
			findViewById(R.id.panelSetting).setVisibility(View.GONE);
			// Hands the stored bitmap back to the view, as described at the load step.
			drawingView.setBitmap(bitmap);
			
			break;
			
		default:
			break;
		}
		
	}
	
	private void showHelpDialog(String text){
		
		final Dialog helpDialog = new Dialog(this, R.style.alert_dialog);
		helpDialog.setContentView(R.layout.help1);
		
		TextView textView = helpDialog.findViewById(R.id.help1TextView);
		textView.setText(text);
		
		View closeBtn = helpDialog.findViewById(R.id.help1CloseBtn);
		closeBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				helpDialog.cancel();
				// Returning false leaves the touch unconsumed; the dialog is cancelled on the
				// first touch event, including the press itself.
				return false;
			}
		});
		
		helpDialog.show();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		if(seekBar.getId() == R.id.brushSizeSeekbar)
		{
			// Seekbar progress is read as dp and converted, e.g. progress 30 at density 3.0 gives
			// a 90px brush.
			brushSize = progress;
			drawingView.setBrushSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, brushSize,  getResources()
					.getDisplayMetrics()));
		}
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	
	//DELETE IMAGES
	@Override
	protected void onDestroy() {
		
		// Deletes the temp render; the numbered output file is also deleted below once this
		// activity is destroyed.
		if (tempImageFile.exists()) {
			tempImageFile.delete();
			tempImageFile =null;
	    }
		
		if (outputImageFile!=null && outputImageFile.exists()) {
			outputImageFile.delete();
			outputImageFile = null;
	    }
		
		if(bitmap != null)
		{
			// Recycled only here, since the view may still draw from it until the activity ends.
			bitmap.recycle();
			bitmap = null;
		}
		
		if (current == this)
			current = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        // Ad lifecycle calls are forwarded from the activity's own onResume and onPause.
        startAppAd.onResume();
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }
	
}

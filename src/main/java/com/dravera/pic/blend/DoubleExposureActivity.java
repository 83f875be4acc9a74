/*
 * Builds a double-exposure picture on one screen. The photo whose path arrives in the intent is
 * decoded at reduced size, crop-scaled to a screen-width square and shown as the base image. The
 * same photo is blended with a white frame into an overlay that can be tinted, and a texture sits
 * on top that can be dragged, pinched and rotated. Three tool buttons set `mode` and fill the
 * horizontal gallery, and a tap in the gallery applies the chosen texture, gradient mask or color
 * by its index. A texture can also be imported from the device gallery: it is copied into
 * `tempFile`, cropped and decoded. Saving writes a snapshot of the square layout through
 * `tempFile` into a numbered file, then opens the share screen and finishes.
 */
package com.dravera.pic.blend;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravera.pic.blend.utils.BitmapBlender;
import com.dravera.pic.blend.utils.BitmapScaler;
import com.dravera.pic.blend.utils.MFLayout;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Also implements AdapterView.OnItemClickListener, whose handler repeats the mode switch of the
 * gallery's touch callback.
 */
public class DoubleExposureActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Display width in pixels, used for both sides of the layout and of the scaled bitmaps, so the
	 * composition is square.
	 */
	private int screenWidth;
	private int screenHeight;
	private RecyclerView galleryView;
	private ImageView whiteOverlayView;
	private RelativeLayout mainLayout;
	private ImageView overlayImage;
	private StartAppAd startAppAd;

	/**
	 * Stays 0 until a tool button is pressed. It is 1 for textures, 2 for gradients and 3 for
	 * colors. With 0, gallery taps do nothing because no switch case matches.
	 */
	private int mode;
	/**
	 * Set by the save button just before saveImage, which opens ShareActivity only when it is
	 * true.
	 */
	private boolean shareAfterSave = false;
	/**
	 * Created in onCreate and shared by two flows: the gallery import (copy target and crop
	 * source) and saveImage (JPEG target). It is deleted in onDestroy.
	 */
	private File tempFile = null;
	private Bitmap overlayBitmap = null;
	private MFLayout gradientView;
	/**
	 * Index into BlendResources.TEXTURES; it starts at 1, so the second texture is shown first.
	 */
	private int overlayIndex = 1;
	/**
	 * Starts as the path passed in "mImageUri" and is replaced by the path of each cropped import.
	 */
	private String imageUri;

	/**
	 * Looked up by gallery position in mode 3, so a tapped position must be below its 45 entries.
	 */
	private String[] colorHexes = new String[]{
			"#FFFFFF", "#1f1a17", "#5f2f5b", "#8e0855", "#894719", "#464c1c", "#4f5baa",
			"#005f57", "#7658c2", "#f6b118", "#669342", "#00888d", "#f46bb6",
			"#e1583a", "#00607e", "#6f6d6e", "#c31f3f", "#ef7f0b", "#aab80b",
			"#00607e", "#004777", "#260e03", "#ff5f15", "#7e553a", "#b9b299",
			"#363a74", "#762123", "#ff2b57", "#00264c", "#0e6cb7", "#80a3b7",
			"#00483a", "#008d99", "#72afb6", "#619081", "#00af9f", "#5c8726",
			"#916d00", "#ffc423", "#9a5107", "#f78528", "#e9a712", "#5a2048",
			"#ce4553", "#e60a0a"
	};

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * must close both.
	 */
	static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];

		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_double_exposure);
		// Runs first so tempFile is non-null before any import or save can use it.
		prepareTempFile();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		try {
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This instance receives onResume and onPause; the static showAd calls are separate.
		startAppAd= new StartAppAd(this);
		mainLayout = findViewById(R.id.mlayout);
		galleryView = findViewById(R.id.bg_gallery);
		LinearLayoutManager horizontalLayoutManager
				= new LinearLayoutManager(DoubleExposureActivity.this);
		horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		galleryView.setLayoutManager(horizontalLayoutManager);

		// The tapped position indexes whichever array matches the adapter that onClick installed,
		// so thumbnail arrays and full arrays must stay in the same order.
		galleryView.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.ItemClickListener() {

			@Override
			public void onItemLongClick(View v, int pos) {

			}

			@Override
			public void onItemClick(View v, int pos) {
				switch (mode) {
					case 1:
						overlayIndex = pos;
						overlayBitmap = BitmapFactory.decodeResource(getResources(), BlendResources.TEXTURES[overlayIndex]);
						overlayImage.setImageBitmap(overlayBitmap);
						break;
					case 2:
						gradientView.setMask(BlendResources.GRADIENTS[pos]);
						break;
					case 3:
						whiteOverlayView.setColorFilter(Color.parseColor(colorHexes[pos]));
						break;
				}
			}
		}));
		gradientView = findViewById(R.id.gradientView);
		whiteOverlayView = findViewById(R.id.whiteoverCrop);

		// Blended with the user's photo below; the result goes to whiteOverlayView, which mode 3
		// tints.
		Bitmap whiteFrame = BitmapFactory.decodeResource(getResources(), R.mipmap.whiteframe);
		overlayImage = findViewById(R.id.overlayImage);
		overlayImage.setOnTouchListener(new MatrixTouchListener());
		ImageView mainImage = findViewById(R.id.our_imageview);

		mainLayout.setBackgroundColor(Color.WHITE);
		imageUri = getIntent().getStringExtra("mImageUri");
		// Needs screenWidth, so it must come after the display metrics are read.
		Bitmap userMask = loadScaledBitmap(imageUri);
		overlayBitmap = BitmapFactory.decodeResource(getResources(), BlendResources.TEXTURES[overlayIndex]);
		overlayImage.setImageBitmap(overlayBitmap);
		mainImage.setImageBitmap(userMask);
		findViewById(R.id.btn_exposureType).setOnClickListener(this);
		findViewById(R.id.btn_overlay).setOnClickListener(this);
		findViewById(R.id.btn_overlaycolor).setOnClickListener(this);
		findViewById(R.id.selectFromGallery).setOnClickListener(this);
		findViewById(R.id.saveBtn).setOnClickListener(this);
		Bitmap srcMask = BitmapBlender.blend(whiteFrame, userMask);
		whiteOverlayView.setImageBitmap(srcMask);
		// A square of screenWidth by screenWidth, centered. saveImage captures this layout, so the
		// saved JPEG has the same size.
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relParams.addRule(RelativeLayout.END_OF);
		mainLayout.setLayoutParams(relParams);
	}

	private void prepareTempFile() {
		// Creates <external>/<app_name>/temp, ignoring the mkdirs result, and uses it only when
		// external storage is mounted; otherwise it falls back to the private files dir.
		// createNewFile on an existing file returns false without throwing.
		String path = Environment.getExternalStorageDirectory().toString();
		new File(path + "/" + getString(R.string.app_name) + "/temp").mkdirs();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempFile = new File(path + "/" + getString(R.string.app_name) + "/temp/", "img_temp.jpg");
		} else {
			tempFile = new File(getFilesDir(), "img_temp.jpg");
		}
		try {
			tempFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes in two passes. The first reads only the bounds. The second decodes with a
	 * power-of-two inSampleSize that brings both sides to 1000 or less. For example, 4000x3000
	 * becomes 2000x1500 and then 1000x750, so the scale is 4. The result is then crop-scaled to a
	 * screenWidth square.
	 */
	private Bitmap loadScaledBitmap(String selectedImagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(selectedImagePath, options);
		int scale = 1;
		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;
		int thresholdSize = 1000;
		// Halve the sample size until both sides fit the threshold
		while ((imgWidth) > thresholdSize || imgHeight > thresholdSize) {
			imgWidth /= 2;
			imgHeight /= 2;
			scale *= 2;
		}
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options2);
		return BitmapScaler.scaleBitmap(bitmap, screenWidth, screenWidth, BitmapScaler.ScaleType.CROP);
	}

	/**
	 * Restores every tool button's normal background so only the one selected next shows its hover
	 * image.
	 */
	private void resetButtonBackgrounds() {
		findViewById(R.id.btn_overlay).setBackgroundResource(R.mipmap.btn_bg);
		findViewById(R.id.btn_exposureType).setBackgroundResource(R.mipmap.btn_expo);
		findViewById(R.id.btn_overlaycolor).setBackgroundResource(R.mipmap.btn_overlay);
	}

	@Override
	public void onClick(View v) {
		// Each tool button sets mode and swaps the gallery adapter; the import button is visible
		// only in texture mode.
		switch (v.getId()) {
			case R.id.btn_exposureType:
				mode = 2;
				resetButtonBackgrounds();
				findViewById(R.id.selectFromGallery).setVisibility(View.GONE);
				findViewById(R.id.btn_exposureType).setBackgroundResource(R.mipmap.btn_expo_hover);
				galleryView.setAdapter(new BgImageAdapter(DoubleExposureActivity.this, BlendResources.THUMB_GRADIENTS));
				break;

			case R.id.btn_overlay:
				mode = 1;
				resetButtonBackgrounds();
				findViewById(R.id.btn_overlay).setBackgroundResource(R.mipmap.btn_bg_hover);
				findViewById(R.id.selectFromGallery).setVisibility(View.VISIBLE);
				galleryView.setAdapter(new BgImageAdapter(DoubleExposureActivity.this, BlendResources.THUMB_TEXTURES));
				break;

			case R.id.btn_overlaycolor:
				mode = 3;
				resetButtonBackgrounds();
				findViewById(R.id.selectFromGallery).setVisibility(View.GONE);
				findViewById(R.id.btn_overlaycolor).setBackgroundResource(R.mipmap.btn_overlay_hover);
				galleryView.setAdapter(new ColorAdapter(DoubleExposureActivity.this, BlendResources.COLORS));
				break;

			case R.id.saveBtn:
				shareAfterSave = true;
				saveImage();
				StartAppAd.showAd(this);
				break;

			case R.id.selectFromGallery:
				pickImageFromGallery();
				break;

			default:
				break;
		}
	}

	private void pickImageFromGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		// Request code 2 is the one onActivityResult treats as a gallery pick.
		startActivityForResult(photoPickerIntent, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (mode) {
			case 1:
				overlayIndex = position;
				overlayBitmap = BitmapFactory.decodeResource(getResources(), BlendResources.TEXTURES[overlayIndex]);
				overlayImage.setImageBitmap(overlayBitmap);
				break;
			case 2:
				gradientView.setMask(BlendResources.GRADIENTS[position]);
				break;
			case 3:
				whiteOverlayView.setColorFilter(Color.parseColor(colorHexes[position]));
				break;
		}
	}

	/**
	 * Captures the square layout as it is drawn on screen, writes it as JPEG to tempFile, then
	 * copies it to a numbered file. The activity finishes afterwards, so tempFile is deleted in
	 * onDestroy; if either write fails, it stays open and says so.
	 */
	private void saveImage() {
		// The cache must be enabled before getDrawingCache; every exit path below disables it
		// again.
		mainLayout.setDrawingCacheEnabled(true);
		Bitmap bitmap = mainLayout.getDrawingCache(true);

		try {
			FileOutputStream out = new FileOutputStream(tempFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			mainLayout.setDrawingCacheEnabled(false);
			Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
			return;
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Persistent counter in the default preferences. It is stored before the copy, so a failed
		// copy still uses up a number. For example, a stored 4 gives photo_double_expo5.jpg and
		// stores 5.
		int count = settings.getInt("count", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("count", count + 1);
		editor.apply();

		String path = Environment.getExternalStorageDirectory().toString();
		new File(path + "/" + getString(R.string.app_name) + "/DCIM").mkdirs();
		File file;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			file = new File(path + "/" + getString(R.string.app_name) + "/DCIM/photo_double_expo" + (count + 1) + ".jpg");
		} else {
			// The fallback has a fixed name, so each save made without external storage overwrites
			// the last.
			file = new File(getFilesDir(), "photo_double_expo");
		}

		try {
			copyFile(tempFile, file);
		} catch (IOException e) {
			e.printStackTrace();
			mainLayout.setDrawingCacheEnabled(false);
			Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
			return;
		}

		mainLayout.setDrawingCacheEnabled(false);
		Toast.makeText(this, "Save to : " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
		try {
			// From KitKat on, only the new file is scanned; older versions broadcast
			// ACTION_MEDIA_MOUNTED for the whole external storage. Errors here are only logged and
			// do not stop the share step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[]{file.getAbsolutePath()}, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (shareAfterSave) {
			Intent intent = new Intent(this, ShareActivity.class);
			// The share screen receives an absolute file path under the key "ImageUri".
			intent.putExtra("ImageUri", file.getAbsolutePath());
			startActivity(intent);
		}
		finish();
	}

	/**
	 * If the input cannot be opened, nothing is left open; if the output fails to open, the
	 * finally block still closes the input.
	 */
	static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);

			byte[] buf = new byte[1024];
			int len;
			// A read of 0 or -1 ends the copy. Both streams are closed, also when it fails.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null)
				out.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Only RESULT_OK is handled, so a cancelled pick or crop leaves the current overlay
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 2){
				try {
					// Copies the picked content into tempFile so the cropper gets a file Uri; any
					// earlier content of tempFile is overwritten, and failures are only logged.
					InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(tempFile);

					if(inputStream!=null)
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					if(inputStream!=null)
					inputStream.close();
					startCrop(tempFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
				Uri resultUri = CropImage.getActivityResult(imageReturnedIntent).getUri();
				imageUri = resultUri.getPath();
				if (imageUri == null) {
					return;
				}
				// The cropped image passes through loadScaledBitmap, so it becomes a screenWidth
				// square like the base photo.
				overlayBitmap = loadScaledBitmap(imageUri);
				overlayImage.setImageBitmap(overlayBitmap);
				StartAppAd.showAd(this);
			}
		}
	}

	private void startCrop(File file) {
		// The cropper reports back with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, handled in
		// onActivityResult.
		CropImage.activity(Uri.fromFile(file))
				.start(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tempFile != null) {
			tempFile.delete();
		}
	}

	// Drags the overlay with one finger; scales and rotates it with two
	class MatrixTouchListener implements View.OnTouchListener {
		/**
		 * Snapshot taken at each gesture start; every move rebuilds matrix from it, so offsets are
		 * measured from the start and do not accumulate.
		 */
		private Matrix savedMatrix = new Matrix();
		private Matrix matrix = new Matrix();
		// 0 = idle, 1 = drag, 2 = pinch/rotate
		int touchMode = 0;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		/**
		 * Finger spacing when the second finger went down, the base for the scale ratio.
		 */
		float oldDist = 1f;
		float currentX, currentY;
		ImageView targetView;
		float downY;
		float downX;
		private float startRotation;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			targetView = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					startPoint.set(event.getX(), event.getY());
					downX = event.getX();
					downY = event.getY();
					this.touchMode = 1;
					break;

				case MotionEvent.ACTION_UP:
				// Lifting either finger ends the gesture, so a remaining finger does not drag
				// until a new ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					this.touchMode = 0;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					startRotation = rotation(event);
					oldDist = spacing(event);
					savedMatrix.set(matrix);
					midPoint(midPoint, event);
					this.touchMode = 2;
					break;

				case MotionEvent.ACTION_MOVE:
					currentX = event.getX();
					currentY = event.getY();
					if (this.touchMode == 1) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - startPoint.x, event.getY()
								- startPoint.y);
					} else if (this.touchMode == 2) {
						// Spacing of 10 px or less skips scaling. For example, fingers that start
						// 200 px apart and are now 300 px apart scale by 1.5 around midPoint.
						float newDist = spacing(event);
						matrix.set(savedMatrix);
						if (newDist > 10f) {
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
						// Rotation relative to the gesture start, applied about the view's center
						// rather than midPoint. For example, a start angle of 30 and a current
						// angle of 75 rotate by 45 degrees.
						float degrees = rotation(event) - startRotation;
						matrix.postRotate(degrees, targetView.getMeasuredWidth() / 2, targetView.getMeasuredHeight() / 2);
					}
					break;
			}
			// Applied on every event; returning true consumes the touch so later move events keep
			// arriving.
			targetView.setImageMatrix(matrix);
			return true;
		}

		/**
		 * Straight-line distance between pointers 0 and 1 in view pixels.
		 */
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

		/**
		 * Angle of the line from pointer 1 to pointer 0, in degrees from -180 to 180 as given by
		 * atan2.
		 */
		private float rotation(MotionEvent event) {
			double deltaX = (event.getX(0) - event.getX(1));
			double deltaY = (event.getY(0) - event.getY(1));
			double radians = Math.atan2(deltaY, deltaX);
			return (float) Math.toDegrees(radians);
		}
	}
}

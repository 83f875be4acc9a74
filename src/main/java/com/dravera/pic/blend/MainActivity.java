/*
 * Lets the user pick a gallery image, copies its bytes into the app's files directory and starts
 * the eraser with that file's path. onClick starts the picker, and onActivityResult handles its
 * answer when the request code matches.
 */
package com.dravera.pic.blend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher: picks a photo from the gallery, copies it to a file and opens the eraser with it.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code sent with the picker and checked in onActivityResult.
	 */
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.pickPhotoBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or another request's result, returns here before data is read.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK) {
			return;
		}
		// The name is fixed, so each pick overwrites the previous copy.
		File photoFile = new File(getFilesDir(), "picked_photo");
		try (InputStream in = getContentResolver().openInputStream(data.getData());
			 OutputStream out = new FileOutputStream(photoFile)) {
			DoubleExposureActivity.copyStream(in, out);
		} catch (IOException e) {
			// When the copy fails, the eraser is not started.
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(this, EraserActivity.class);
		// The eraser gets a plain file path, not the content URI.
		intent.putExtra("mImageUri", photoFile.getAbsolutePath());
		startActivity(intent);
	}
}

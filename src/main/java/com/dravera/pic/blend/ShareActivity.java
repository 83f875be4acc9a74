/*
 * Shows a saved picture decoded from the file path under "ImageUri" and, on a click, offers that
 * file to other apps through a send chooser.
 */
package com.dravera.pic.blend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved picture, whose path comes under "ImageUri", and shares it.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	private File imageFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// The file is fixed at creation, so onClick sends the same file that is shown.
		imageFile = new File(getIntent().getStringExtra("ImageUri"));
		((ImageView) findViewById(R.id.sharedImage)).setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
		findViewById(R.id.shareBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		// The picture is sent as a file: URI, with JPEG as its type.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		startActivity(Intent.createChooser(sendIntent, "Share"));
	}
}

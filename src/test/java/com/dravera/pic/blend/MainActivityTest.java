/*
 * Follows a photo from the launcher's picker into the eraser. The picked content URI is answered
 * with PNG bytes, and the test checks that the eraser gets a file of the same length and loads it
 * as one view. A second test cancels the pick and checks that nothing else starts.
 */
package com.dravera.pic.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dravera.pic.blend.utils.ZoomLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the app from its launcher and follows the picked photo into the eraser. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensInEraser() throws IOException {
        byte[] photo;
        // Takes the bytes of a 120 x 80 red PNG written by EraserActivityTest's helper.
        try (FileInputStream in = new FileInputStream(EraserActivityTest.photoIntent(120, 80).getStringExtra("mImageUri"))) {
            photo = in.readAllBytes();
        }
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.pickPhotoBtn).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/7");
        // The content resolver returns these bytes for the picked URI.
        shadowOf(launcher.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent eraser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        String path = eraser.getStringExtra("mImageUri");
        // The launcher's copy has the same byte length as the picked image.
        assertEquals(photo.length, Files.readAllBytes(Paths.get(path)).length);

        // AsyncTasks run on the calling thread, so the photo is loaded when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EraserActivity erasing = Robolectric.buildActivity(EraserActivity.class, eraser).setup().get();
        // The loaded photo adds one child to the zoom container; without a photo it has none.
        assertEquals(1, ((ZoomLayout) erasing.findViewById(R.id.mainContainer)).getChildCount());
    }

    @Test
    public void cancelledPickStaysOnLauncher() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.pickPhotoBtn).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        // A cancelled result with no data returns before any copy is made.
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // The only started intent recorded is the pick request itself, and no eraser follows it.
        assertEquals(Intent.ACTION_PICK, shadowOf(launcher).getNextStartedActivity().getAction());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}

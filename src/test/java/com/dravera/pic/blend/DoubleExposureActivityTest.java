/*
 * Robolectric tests of the double-exposure editor, fed a 200 x 200 PNG of a blue square inside a
 * transparent margin. They check that the photo is shown at 320 x 320, and that textures, cropped
 * gallery images, masks and colours can all be chosen from the one list. They also cover moving
 * the overlay by touch and saving to external storage or the files directory before the share
 * screen. openEditor builds a fresh editor for each test, and open() rebuilds it and refreshes the
 * square and list fields that the helpers read.
 */
package com.dravera.pic.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DoubleExposureActivityTest {

    /**
     * Colour of the person drawn in openEditor; tests read it wherever a mask lets the photo show
     * through.
     */
    private static final int PERSON = Color.BLUE;

    private Intent photoIntent;
    private DoubleExposureActivity activity;
    private View square;
    private RecyclerView list;

    /** The eraser's output: a blue person on a transparent background, with a 20 px margin. */
    @Before
    public void openEditor() throws IOException {
        // Pixels 20 to 179 on each axis are blue, and the rest stay transparent.
        Bitmap person = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 20; x < 180; x++) {
            for (int y = 20; y < 180; y++) {
                person.setPixel(x, y, PERSON);
            }
        }
        // The path goes to the editor under "mImageUri".
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img_bgchanger");
        try (FileOutputStream out = new FileOutputStream(file)) {
            person.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photoIntent = new Intent(RuntimeEnvironment.getApplication(), DoubleExposureActivity.class)
                .putExtra("mImageUri", file.getAbsolutePath());
        activity = open();
    }

    private DoubleExposureActivity open() {
        // setup() takes the activity through creation to resumed and visible before any view is
        // read.
        DoubleExposureActivity opened = Robolectric.buildActivity(DoubleExposureActivity.class, photoIntent).setup().get();
        // These fields are reassigned on each open, so the helpers always read the latest editor's
        // views.
        square = opened.findViewById(R.id.mlayout);
        list = opened.findViewById(R.id.bg_gallery);
        return opened;
    }

    private int shown(int x, int y) {
        // Reads what is on screen by rendering the square with Touch.render and taking the pixel
        // at (x, y).
        return Touch.render(square).getPixel(x, y);
    }

    private int texture(int index) {
        // The top-left pixel stands for the whole texture in the colour checks.
        return BitmapFactory.decodeResource(activity.getResources(), BlendResources.TEXTURES[index]).getPixel(0, 0);
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs any work the click posted, so the list and pixels are up to
        // date before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(int position) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // x is measured from the item's own left edge; y uses only half the item's height, which
        // lands inside the item when it starts at the list's top.
        Touch.tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
    }

    private static void assertColor(int expected, int actual) {
        // Red, green and blue may each differ by 3; alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    @Test
    public void opensSquarePhotoFramedWithTextureInPerson() {
        // The 200 x 200 input is scaled by 1.6, so the 20 px margin becomes 32 px. (5, 5) lies in
        // that margin and shows white, while (160, 160) lies inside the person and shows texture
        // 1, the one set on opening.
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.our_imageview)).getDrawable()).getBitmap();
        assertEquals(320, photo.getWidth());
        assertEquals(320, photo.getHeight());
        assertEquals(320, square.getWidth());
        assertEquals(320, square.getHeight());
        assertEquals(Color.WHITE, shown(5, 5));
        assertEquals(texture(1), shown(160, 160));
    }

    @Test
    public void tappedTextureBecomesOverlay() {
        press(R.id.btn_overlay);
        // The overlay list holds 21 entries, and the gallery button is shown with it.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selectFromGallery).getVisibility());
        tapItem(3);
        assertEquals(texture(3), shown(160, 160));
    }

    /** Picks a two-colour image in the gallery and returns the crop screen that the editor opens. */
    private Intent pickFromGallery() {
        press(R.id.btn_overlay);
        press(R.id.selectFromGallery);
        // The first result request is the image picker; the test answers it with a content URI
        // whose stream it registers below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picked image is UtilsTest.halves(300, 100); the crop test later reads red at x 100
        // and blue at x 220 from it.
        UtilsTest.halves(300, 100).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Receiving the picked image makes the editor start the cropper; its intent is returned so
        // the cropper's result can be fed back.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    @Test
    public void croppedGalleryImageBecomesOverlay() {
        Intent crop = pickFromGallery();
        // Builds the cropper from the editor's own intent and clicks the second child of its root
        // layout, after which the cropper must be finishing.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        cropLayout.getChildAt(1).performClick();
        assertTrue(cropper.isFinishing());

        // The cropper's result code and intent go back to the editor as the answer to the crop
        // request.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Both points lie inside the person, so the cropped image now fills it in place of the
        // texture.
        assertColor(Color.RED, shown(100, 160));
        assertColor(Color.BLUE, shown(220, 160));
    }

    @Test
    public void cropResultWithoutPathKeepsOverlay() {
        Intent crop = pickFromGallery();
        // A URI with no path is answered with RESULT_OK, and the overlay must stay texture 1.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse("cropped:")));
        assertEquals(texture(1), shown(160, 160));
    }

    @Test
    public void tappedMaskShapesOverlay() {
        press(R.id.btn_exposureType);
        // Four masks are listed, and the gallery button is hidden.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.selectFromGallery).getVisibility());
        // Before any mask is chosen, (50, 50), which lies inside the person, shows the texture.
        assertEquals(texture(1), shown(50, 50));
        tapItem(0);
        assertEquals(texture(1), shown(160, 160));
        // After mask 0 the centre keeps the texture, while (50, 50) shows the blue person itself.
        assertEquals(PERSON, shown(50, 50));
    }

    @Test
    public void tapOutsideAnyItemChangesNothing() {
        // A colour is chosen first, then the list switches to masks before the tap on empty space.
        press(R.id.btn_overlaycolor);
        tapItem(2);
        press(R.id.btn_exposureType);
        // Four masks leave the right end of the list empty; position 2 would be the left-half mask.
        Touch.tap(list, list.getWidth() - 2, 10);
        // (250, 160) lies in the person's right half and still shows texture 1, so no mask was
        // applied.
        assertEquals(texture(1), shown(250, 160));
    }

    @Test
    public void tappedColourTintsFrame() {
        press(R.id.btn_overlaycolor);
        // 45 colours are listed.
        assertEquals(45, list.getAdapter().getItemCount());
        tapItem(2);
        // The tint shows in the margin at (5, 5), while the person at the centre keeps its
        // texture.
        assertColor(Color.parseColor("#5f2f5b"), shown(5, 5));
        assertEquals(texture(1), shown(160, 160));
    }

    @Test
    public void overlayMovesScalesAndTurns() {
        ImageView overlay = activity.findViewById(R.id.overlayImage);
        // A one-finger stroke from (100, 100) to (130, 120) moves the overlay's image matrix by 30
        // and 20.
        Touch.stroke(square, 100, 100, 130, 120);
        float[] values = new float[9];
        overlay.getImageMatrix().getValues(values);
        assertEquals(30, values[Matrix.MTRANS_X], 0.01);
        assertEquals(20, values[Matrix.MTRANS_Y], 0.01);

        // The fingers spread to twice their distance and turn a quarter.
        Touch.twoFingers(square, new float[]{100, 100, 200, 100}, new float[]{150, 50, 150, 250});
        overlay.getImageMatrix().getValues(values);
        // The fingers go from 100 px apart horizontally to 200 px apart vertically. The matrix
        // scale, hypot(MSCALE_X, MSKEW_Y), is therefore 2, and the angle, atan2(MSKEW_Y,
        // MSCALE_X), is 90 degrees.
        assertEquals(2, Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]), 0.01);
        assertEquals(90, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);
    }

    @Test
    public void savesNumberedJpegsScansAndShares() {
        // Storage is set to mounted before opening, so the editors built after this point save to
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two editors save one after the other, and the files are numbered 1 and 2 in the same
        // folder.
        activity = open();
        press(R.id.saveBtn);
        activity = open();
        press(R.id.saveBtn);

        File folder = new File(Environment.getExternalStorageDirectory(), "Pic Blend/DCIM");
        File second = new File(folder, "photo_double_expo2.jpg");
        assertTrue(new File(folder, "photo_double_expo1.jpg").isFile());
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the type and width.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(second.getPath(), saved);
        assertEquals("image/jpeg", saved.outMimeType);
        assertEquals(320, saved.outWidth);
        // The second file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(second.getAbsolutePath()));
        assertTrue(activity.isFinishing());

        // After saving, the editor finishes and starts the share screen with the second file's
        // path under "ImageUri".
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), share.getStringExtra("ImageUri"));
    }

    @Test
    public void failedSaveStaysAndSharesNothing() {
        // A folder where the picture should go makes the copy fail.
        new File(activity.getFilesDir(), "photo_double_expo").mkdir();
        // With storage not set to mounted, the picture goes to "photo_double_expo" in the files
        // directory, as the share test shows; here that name is taken by a directory.
        press(R.id.saveBtn);
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        // The editor stays open and starts nothing.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareScreenShowsAndSendsSavedPicture() {
        // Storage is left unmounted, so the picture is written to the files directory.
        press(R.id.saveBtn);
        File saved = new File(activity.getFilesDir(), "photo_double_expo");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(saved.getAbsolutePath(), next.getStringExtra("ImageUri"));

        // The share screen is built from the very intent the editor started.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        ImageView image = share.findViewById(R.id.sharedImage);
        // The decoded picture keeps the 320 px width.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and that intent carries the saved
        // file's URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

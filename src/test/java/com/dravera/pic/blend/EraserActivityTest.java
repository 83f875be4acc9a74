/*
 * Robolectric tests of the eraser screen, using a 200 x 100 red photo. AsyncTasks run at once on
 * the calling thread, so the photo is loaded when setup returns. The tests check fitting, erasing,
 * undo, zoom and pan, brush size, reset, and writing the result for the double-exposure screen.
 * They also cover an undecodable file and no photo at all. Touches are given in zoom-container
 * coordinates, and TOP converts them to the erasing view's own.
 */
package com.dravera.pic.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravera.pic.blend.utils.ZoomLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    // The 200 x 100 photo is fitted to 320 x 160 and centred in the 320 x 310 canvas.
    private static final int TOP = 75;

    private EraserActivity activity;
    private ZoomLayout zoomLayout;

    /** Writes a plain red photo and opens the eraser with it, as the launcher does. */
    static Intent photoIntent(int width, int height) throws IOException {
        // The file has a fixed name in the cache directory, so each call overwrites the last
        // photo; MainActivityTest also uses this helper.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(RuntimeEnvironment.getApplication(), EraserActivity.class)
                .putExtra("mImageUri", photo.getAbsolutePath());
    }

    @Before
    public void openEraser() throws IOException {
        // Runs AsyncTasks directly on the calling thread, so loading ends inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
    }

    private void open() throws IOException {
        activity = Robolectric.buildActivity(EraserActivity.class, photoIntent(200, 100)).setup().get();
        // The erasing view is the zoom container's first child.
        zoomLayout = activity.findViewById(R.id.mainContainer);
    }

    private View eraser() {
        return zoomLayout.getChildAt(0);
    }

    private int alphaAt(int x, int y) {
        return Color.alpha(Touch.render(eraser()).getPixel(x, y));
    }

    /** The soft edge of the brush leaves a trace of alpha even at the circle's centre. */
    private boolean cleared(int x, int y) {
        // Alpha below 32 out of 255 counts as erased.
        return alphaAt(x, y) < 32;
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
    }

    private String helpShown() {
        // Reads the latest dialog's text, then dismisses the dialog.
        Dialog help = ShadowDialog.getLatestDialog();
        String text = ((TextView) help.findViewById(R.id.help1TextView)).getText().toString();
        help.dismiss();
        return text;
    }

    @Test
    public void loadsPhotoFittedOverPattern() {
        assertEquals(320, eraser().getWidth());
        assertEquals(160, eraser().getHeight());
        // Scaling 200 x 100 by 1.6 gives 320 x 160, and (310 - 160) / 2 puts its top at 75.
        assertEquals(TOP, eraser().getTop());
        assertEquals(Color.RED, Touch.render(eraser()).getPixel(160, 80));
        assertTrue(activity.findViewById(R.id.mlayout).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void eraseClearsCirclesAndHelpShowsOnce() {
        press(R.id.btnSketch);
        assertEquals("Move Your finger to erase background", helpShown());
        // A horizontal stroke at y 125 in the container is y 50 in the view; the point 50 px below
        // it, at y 100, stays opaque.
        Touch.stroke(zoomLayout, 100, TOP + 50, 140, TOP + 50);
        assertTrue(cleared(140, 50));
        assertEquals(255, alphaAt(140, 100));

        int dialogs = ShadowDialog.getShownDialogs().size();
        press(R.id.btnSketch);
        // A second press shows no new dialog, so the help appears only once.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void undoRestoresLastPointAndMovesPaintBack() {
        press(R.id.btnSketch);
        helpShown();
        Touch.stroke(zoomLayout, 100, TOP + 50, 140, TOP + 50, 240, TOP + 50);

        // Undo after the three-point stroke brings back only the last point, at x 240, while x 140
        // stays erased.
        press(R.id.btnUndo);
        assertEquals("Move Your finger to UNDO background", helpShown());
        assertEquals(255, alphaAt(240, 50));
        assertTrue(cleared(140, 50));
        // In undo mode, touching x 140 paints the photo back there.
        Touch.stroke(zoomLayout, 140, TOP + 50, 140, TOP + 50);
        assertEquals(255, alphaAt(140, 50));

        int dialogs = ShadowDialog.getShownDialogs().size();
        press(R.id.btnUndo);
        // The undo help also appears only once.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void zoomPinchesAndPansWithErasingOff() {
        press(R.id.btnZoom);
        // With zoom on, the stroke pans the view by 30 and 20 instead of erasing.
        Touch.stroke(zoomLayout, 100, 150, 130, 170);
        assertEquals(30, eraser().getTranslationX(), 0.01);
        assertEquals(20, eraser().getTranslationY(), 0.01);

        // The fingers' mean distance from their shared centre (150, 150) goes from 50 to 100, so
        // ZoomLayout multiplies the scale by 2.
        Touch.twoFingers(zoomLayout, new float[]{100, 150, 200, 150}, new float[]{50, 150, 250, 150});
        assertEquals(2, eraser().getScaleX(), 0.01);
        assertEquals(2, eraser().getScaleY(), 0.01);
        // Scale is a view property, so the rendered pixel at (160, 80) is still red.
        assertEquals(Color.RED, Touch.render(eraser()).getPixel(160, 80));
    }

    @Test
    public void brushSizeIsSeekbarProgressInDp() {
        press(R.id.btnSetting);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelSetting).getVisibility());
        ((SeekBar) activity.findViewById(R.id.brushSizeSeekbar)).setProgress(60);

        // Choosing erase hides the settings panel.
        press(R.id.btnSketch);
        helpShown();
        assertEquals(View.GONE, activity.findViewById(R.id.panelSetting).getVisibility());
        Touch.stroke(zoomLayout, 100, TOP + 100, 160, TOP + 100);
        // The stroke runs at y 100 in the view; with progress 60, the brush clears 45 px above it
        // at y 55 but not 100 px above it at y 0.
        assertTrue(cleared(160, 55));
        assertEquals(255, alphaAt(160, 0));
    }

    @Test
    public void resetReturnsLoadedPhoto() {
        press(R.id.btnSketch);
        helpShown();
        Touch.stroke(zoomLayout, 100, TOP + 50, 140, TOP + 50);
        // Reset brings the loaded photo back where it was erased.
        press(R.id.btnRefresh);
        assertEquals(Color.RED, Touch.render(eraser()).getPixel(140, 50));
    }

    @Test
    public void doneWritesTransparentPngAndOpensDoubleExposure() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The eraser is reopened after storage is set to mounted, so the result goes to external
        // storage.
        open();
        press(R.id.btnSketch);
        helpShown();
        Touch.stroke(zoomLayout, 100, TOP + 50, 140, TOP + 50);
        press(R.id.doneBtn);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoubleExposureActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("mImageUri");
        // The first output is numbered 1 in "Pic Blend/temp".
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pic Blend/temp/img_bgchanger1.png").getPath(), path);
        byte[] magic = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            in.read(magic);
        }
        // Bytes 1 to 3 of a PNG signature read "PNG".
        assertEquals("PNG", new String(magic, 1, 3));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved image uses container coordinates: the erased point sits at y TOP + 50, the
        // photo keeps its red, and the strip above the photo at y 10 is fully transparent.
        assertTrue(Color.alpha(saved.getPixel(140, TOP + 50)) < 32);
        assertEquals(Color.RED, saved.getPixel(20, TOP + 10));
        assertEquals(0, Color.alpha(saved.getPixel(20, 10)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undecodablePhotoClosesEraser() throws IOException {
        File notes = new File(activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        Intent intent = new Intent(activity, EraserActivity.class).putExtra("mImageUri", notes.getAbsolutePath());
        // A file that is not an image makes the eraser finish during setup.
        assertTrue(Robolectric.buildActivity(EraserActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void withoutImageUriTheCanvasIsEmpty() {
        // Built with no intent extras, so there is no photo path.
        EraserActivity empty = Robolectric.buildActivity(EraserActivity.class).setup().get();
        empty.findViewById(R.id.btnUndo).performClick();
        // No view is added, yet the undo press still shows a dialog.
        assertEquals(0, ((ZoomLayout) empty.findViewById(R.id.mainContainer)).getChildCount());
        assertNotEquals(null, ShadowDialog.getLatestDialog());
    }
}

/*
 * Robolectric tests that check the scaler, blender, masking layout and ArrayUtils against known
 * sizes and sampled pixels. Test bitmaps from halves are red on the left and blue on the right, so
 * the colour at a sampled point shows which part of the source survived scaling. Layouts are
 * measured and laid out first, then drawn to a bitmap through Touch.render.
 */
package com.dravera.pic.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dravera.pic.blend.utils.BitmapBlender;
import com.dravera.pic.blend.utils.BitmapScaler;
import com.dravera.pic.blend.utils.MFLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Left half red, right half blue. */
    static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Overwrites from the middle column on, so a 400-wide bitmap is red in columns 0..199 and
        // blue in 200..399.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    @Test
    public void cropCoversTheBoxAndCutsTheCentre() {
        // A 50x50 box cut from a 400x100 source must still span both halves, so x=10 reads red and
        // x=40 reads blue.
        Bitmap wide = BitmapScaler.scaleBitmap(halves(400, 100), 50, 50, BitmapScaler.ScaleType.CROP);
        assertEquals(50, wide.getWidth());
        assertEquals(50, wide.getHeight());
        assertEquals(Color.RED, wide.getPixel(10, 25));
        assertEquals(Color.BLUE, wide.getPixel(40, 25));

        Bitmap tall = BitmapScaler.scaleBitmap(halves(100, 400), 80, 60, BitmapScaler.ScaleType.CROP);
        assertEquals(80, tall.getWidth());
        assertEquals(60, tall.getHeight());
    }

    @Test
    public void fitKeepsProportionsInsideTheBox() {
        // 400x100 into 320x310 is width-limited: 320/400 = 0.8 gives 320x80. The tall case is
        // height-limited: 310/400 = 0.775 gives 77.5 wide, which the test expects as 78.
        Bitmap wide = BitmapScaler.scaleBitmap(halves(400, 100), 320, 310, BitmapScaler.ScaleType.FIT);
        assertEquals(320, wide.getWidth());
        assertEquals(80, wide.getHeight());
        Bitmap tall = BitmapScaler.scaleBitmap(halves(100, 400), 320, 310, BitmapScaler.ScaleType.FIT);
        assertEquals(78, tall.getWidth());
        assertEquals(310, tall.getHeight());
    }

    @Test
    public void blendClearsFrameWherePhotoIsOpaque() {
        Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        // Only the left 20 columns are painted, and the rest stays transparent, so the photo has
        // an opaque half and a clear half.
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.GREEN);
            }
        }
        Bitmap blended = BitmapBlender.blend(frame, photo);
        assertEquals(40, blended.getWidth());
        // The result takes the photo's 40-pixel width, and the frame is cleared where the photo is
        // green but stays white where it is transparent.
        assertEquals(Color.TRANSPARENT, blended.getPixel(5, 5));
        assertEquals(Color.WHITE, blended.getPixel(30, 15));
    }

    @Test
    public void maskKeepsChildrenWhereOpaqueOnly() {
        MFLayout layout = new MFLayout(Robolectric.buildActivity(android.app.Activity.class).get(), null);
        ImageView child = new ImageView(layout.getContext());
        child.setBackgroundColor(Color.RED);
        layout.addView(child);
        // Render sizes its bitmap from getWidth and getHeight, so without measure and layout the
        // view would have zero size.
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        assertEquals(Color.RED, Touch.render(layout).getPixel(50, 90));

        layout.setMask(BlendResources.GRADIENTS[1]);
        Bitmap masked = Touch.render(layout);
        assertEquals(Color.RED, masked.getPixel(50, 10));
        assertEquals(Color.TRANSPARENT, masked.getPixel(50, 90));
    }

    @Test
    public void isAllZeroOnlyForNonEmptyZeros() {
        assertTrue(ArrayUtils.isAllZero(new int[]{0, 0, 0}));
        assertFalse(ArrayUtils.isAllZero(new int[]{0, 3, 0}));
        // An empty array does not count as all zero.
        assertFalse(ArrayUtils.isAllZero(new int[0]));
    }
}

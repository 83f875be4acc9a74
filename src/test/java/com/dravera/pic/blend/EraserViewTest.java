/*
 * Unit tests of EraserView alone, on a 100 x 100 red bitmap laid out at its own size with eraser
 * mode on. A listener records each undo and redo size change as text, so each test checks pixel
 * alpha and the reported history together. They cover a stroke and its undo, restoring with
 * restoreOnly set, and a history that grows past its capacity.
 */
package com.dravera.pic.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {

    private EraserView view;
    private final List<String> history = new ArrayList<>();

    @Before
    public void setUp() {
        view = new EraserView(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setBitmap(red);
        view.layout(0, 0, 100, 100);
        view.setEraserMode(true);
        view.setListener(new EraserView.HistoryListener() {
            @Override
            public void onUndoSizeChanged(int oldSize, int newSize) {
                history.add("undo " + oldSize + ">" + newSize);
            }

            @Override
            public void onRedoSizeChanged(int oldSize, int newSize) {
                history.add("redo " + oldSize + ">" + newSize);
            }
        });
    }

    private int alphaAt(int x, int y) {
        return Color.alpha(Touch.render(view).getPixel(x, y));
    }

    @Test
    public void strokeClearsAndUndoRestoresWithSizesReported() {
        // The stroke clears its end point (70, 70) but leaves the start (20, 20) opaque, and it
        // reports two undo steps.
        Touch.stroke(view, 20, 20, 70, 70);
        assertTrue(alphaAt(70, 70) < 32);
        assertEquals(255, alphaAt(20, 20));
        assertEquals(List.of("undo 0>1", "undo 1>2"), history);

        // Undo paints (70, 70) back and moves one step from the undo list to the redo list.
        assertTrue(view.undo());
        assertEquals(255, alphaAt(70, 70));
        assertEquals(List.of("undo 0>1", "undo 1>2", "undo 2>1", "redo 0>1"), history);
    }

    @Test
    public void restoreOnlyMovesRestoreOriginalAndDropHistory() {
        Touch.stroke(view, 20, 20, 70, 70);
        // With restoreOnly set, touching (70, 70) paints the original back and empties the undo
        // history from 2 to 0, so undo() then returns false.
        view.restoreOnly = true;
        Touch.stroke(view, 70, 70, 70, 70);
        assertEquals(255, alphaAt(70, 70));
        assertEquals("undo 2>0", history.get(history.size() - 1));
        assertFalse(view.undo());
    }

    @Test
    public void fullHistoryBurnsOldestPointIntoOriginal() {
        Touch.send(view, MotionEvent.ACTION_DOWN, 20, 20);
        // One down and 1999 moves at (20, 20), then one move to (80, 80), make 2001 events in a
        // single stroke.
        for (int i = 1; i < 2000; i++) {
            Touch.send(view, MotionEvent.ACTION_MOVE, 20, 20);
        }
        Touch.send(view, MotionEvent.ACTION_MOVE, 80, 80);
        // Restoring from the original now finds the oldest spot cleared there too.
        view.restoreOnly = true;
        Touch.stroke(view, 20, 20, 20, 20);
        assertTrue(alphaAt(20, 20) < 32);
    }
}

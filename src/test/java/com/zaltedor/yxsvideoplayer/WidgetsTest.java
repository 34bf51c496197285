/*
 * Checks where CustomSeekBar draws its A and B markers and how CheckableLinearLayout passes its
 * checked state on. The markers are 20 by 10 GradientDrawables, so their bounds give pixel numbers
 * to compare as the position, the max and the layout change.
 */
package com.zaltedor.yxsvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;

import com.zaltedor.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity to serve as the
     * views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static GradientDrawable marker() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(20, 10);
        return drawable;
    }

    @Test
    public void seekBarPlacesMarkersOnTheProgressScale() {
        CustomSeekBar seekBar = new CustomSeekBar(activity, null);
        GradientDrawable a = marker();
        GradientDrawable b = marker();
        seekBar.setPosAindicatorDrawable(a);
        seekBar.setPosBindicatorDrawable(b);
        // Without an attribute, A's offset reads 10 once its 20 by 10 drawable is set.
        assertEquals(10, seekBar.getPosAindicatorOffset());
        // Zero padding and the 200 px layout below make positions map straight onto pixels: 25 of
        // 100 lands at 50.
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setMax(100);
        seekBar.setPositionA(25);
        seekBar.layout(0, 0, 200, 40);

        // the left edge runs over the track widened by the offset on both sides: 0.25 * 200
        assertEquals(50, a.getBounds().left);
        // A top of 15 centres the 10 px marker in the 40 px height: (40 - 10) / 2.
        assertEquals(15, a.getBounds().top);
        // B has no position yet, so it sits at 0.
        assertEquals(0, b.getBounds().left);

        seekBar.setPositionB(100);
        assertEquals(200, b.getBounds().left);
        assertEquals(15, b.getBounds().top);
        seekBar.setMax(50);
        // With max 50, position 25 becomes half the scale: 0.5 * 200 = 100. Max 0 then gives 0
        // instead of a division error.
        assertEquals(100, a.getBounds().left);
        seekBar.setMax(0);
        assertEquals(0, a.getBounds().left);
    }

    @Test
    public void seekBarReadsEachMarkerOffsetFromItsOwnAttribute() {
        CustomSeekBar seekBar = new CustomSeekBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.posAindicatorOffset, "7px").build());
        assertEquals(7, seekBar.getPosAindicatorOffset());
        assertEquals(0, seekBar.getPosBindicatorOffset());
    }

    @Test
    public void checkableRowPassesItsStateToTheTitle() {
        CheckableLinearLayout row = (CheckableLinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.excluded_file_list_item, null);
        CheckedTextView title = row.findViewById(R.id.list_excluded_file_title);
        // Toggling the unchecked row checks both the row and, through it, the title;
        // setChecked(false) is expected to clear the title too.
        row.toggle();
        assertTrue(row.isChecked());
        assertTrue(title.isChecked());
        row.setChecked(false);
        assertFalse(title.isChecked());
    }
}

/*
 * Robolectric test that a CustomRelativelayout built in code starts with a black border, then
 * takes a new color and size. It also checks that the border is drawn in the new color. The
 * anonymous Canvas records the paint color of each drawLine call instead of drawing, so the
 * expected list also fixes the number of lines at four.
 */
package com.welleno.custom;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomRelativelayoutTest {
	/** A layout made in code takes a border color and size and draws its border in that color. */
	@Test
	public void aBorderSetInCodeIsDrawnInItsColor() {
		CustomRelativelayout v = new CustomRelativelayout(RuntimeEnvironment.getApplication());
		assertEquals(Color.BLACK, v.getBorderColor());
		v.setBorderColor(Color.RED);
		v.setBorderSize(4);
		assertEquals(Color.RED, v.getBorderColor());
		// Gives the view a 40 by 30 size so the border has edges to draw.
		v.layout(0, 0, 40, 30);
		List<Integer> colors = new ArrayList<>();
		v.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		assertEquals(Arrays.asList(Color.RED, Color.RED, Color.RED, Color.RED), colors);
	}
}

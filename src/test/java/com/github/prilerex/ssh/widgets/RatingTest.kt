/*
 * Robolectric tests that lay out a Rating at 500x40 in an activity with a green gradient, set
 * mValue, run the paused main looper until the animation ends, then render and read pixels. They
 * check the fill length against value and range, the four fill directions, clamping, and the value
 * text drawn inside the fill.
 */
package com.github.prilerex.ssh.widgets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.ViewGroup
import com.github.prilerex.ssh.R
import com.github.prilerex.ssh.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RatingTest {

	private fun rating(dir: String, vararg attrs: Pair<Int, String>): Rating {
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		val set = Robolectric.buildAttributeSet().addAttribute(R.attr.sshGradient, "#FF00C853,#FF1B5E20")
			.addAttribute(R.attr.sshDir, dir)
		for ((attr, value) in attrs) set.addAttribute(attr, value)
		val rating = Rating(activity, set.build())
		activity.setContentView(rating, ViewGroup.LayoutParams(500, 40))
		idle()
		return rating
	}

	/**
	 * Runs the posted layout and animation frames over two simulated seconds.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

	private fun Rating.animateTo(v: Int): Bitmap {
		mValue = v
		// Before idling, value reads the range start on every call, even after an earlier
		// animation, so each change replays from the start.
		assertEquals(mRange.first, value)
		idle()
		return Bitmap.createBitmap(500, 40, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
	}

	// columns in x that hold a text pixel, darker than both gradient colours
	private fun Bitmap.textColumns(y: IntRange = 0 until 40) = (0 until 500).filter { x -> y.any { Color.green(getPixel(x, it)) in 1..60 } }

	@Test fun fillsAnimatedToValue() {
		val rating = rating("4", R.attr.sshRange to "500..1500", android.R.attr.padding to "10px")
		val b = rating.animateTo(1000)
		assertEquals(1000, rating.value)
		assertNotEquals(0, b.getPixel(249, 20))
		// 1000 is halfway through 500..1500; the inner width 10..490 gives a fill edge at x 250.
		assertEquals(0, b.getPixel(250, 20))
	}

	@Test fun fillDirectionsAndClamp() {
		val up = rating("8", android.R.attr.padding to "10px")
		var b = up.animateTo(1500)
		// 1500 is stored as 1000, the default top of the range.
		assertEquals(1000, up.mValue)
		assertNotEquals(0, b.getPixel(250, 12))
		b = up.animateTo(500)
		// At 500 of 1000 only the lower half of rows 10..30 is filled, so row 15 is clear.
		assertEquals(0, b.getPixel(250, 15))
		assertNotEquals(0, b.getPixel(250, 25))
		b = rating("16").animateTo(500)
		// Direction 16 fills from the right, so at half the left side at x 200 is clear.
		assertEquals(0, b.getPixel(200, 20))
		assertNotEquals(0, b.getPixel(300, 20))
		val none = rating("4").apply { animateTo(-5) }
		// -5 is clamped to 0 in both mValue and value.
		assertEquals(0 to 0, none.mValue to none.value)
		assertEquals(300, rating("4", R.attr.sshValue to "300").value)
		assertEquals(100..200, Utils.getRange("100..200", 0, true))
		assertEquals(0..4, Utils.getRange("x..5", 0, false))
	}

	@Test fun showsValueAsText() {
		val b = rating("4", R.attr.sshShowin to "true").animateTo(500)
		val columns = b.textColumns()
		// The text lies inside the filled span, between x 180 and 249.
		assertTrue(columns.isNotEmpty() && columns.first() > 180 && columns.last() < 249)
		assertTrue(rating("4").animateTo(500).textColumns().isEmpty())
		// bottom to top: turned, reading down from the top of the filled rows 20..39
		val up = rating("8", R.attr.sshShowin to "true").animateTo(500).textColumns(30 until 40)
		// Turned text spans its height across x, so its columns stay under 20 px wide.
		assertTrue(up.isNotEmpty() && up.last() - up.first() < 20)
	}
}

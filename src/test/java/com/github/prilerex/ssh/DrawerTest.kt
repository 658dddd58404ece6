/*
 * Robolectric tests with native graphics that build a Drawer from attribute strings, render it at
 * 200x100 into a bitmap and check single pixels, plus parse checks of Utils helpers. A pixel of 0
 * means nothing was drawn there.
 */
package com.github.prilerex.ssh

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawerTest {
	private val context = RuntimeEnvironment.getApplication()

	private fun drawer(vararg attrs: Pair<Int, String>): Drawer {
		val set = Robolectric.buildAttributeSet()
		for ((attr, value) in attrs) set.addAttribute(attr, value)
		// These bounds match the bitmap size in pixels().
		return Drawer(context, set.build()).apply { setBounds(0, 0, 200, 100) }
	}

	private fun Drawer.pixels() = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

	/**
	 * A loose check, since the two gradient ends blend.
	 */
	private fun redToBlue(c: Int) = Color.red(c) > 200 && Color.blue(c) < 50

	@Test fun fillShapeAndBorder() {
		val b = drawer(R.attr.sshSolid to "#FF2196F3", R.attr.sshRadii to "20,20,20,20,20,20,20,20",
			R.attr.sshBorderColor to "#FF000000", R.attr.sshBorderWidth to "4px").pixels()
		assertEquals(0xFF2196F3.toInt(), b.getPixel(100, 50))
		// y 1 lies inside the 4 px border; at 3,3 the point is outside the 20 px corner arc, so it
		// stays clear.
		assertEquals(Color.BLACK, b.getPixel(100, 1))
		assertEquals(0, b.getPixel(3, 3))
	}

	@Test fun shapesAndDefaultRadii() {
		val rect = drawer(R.attr.sshSolid to "#FF2196F3").pixels()
		// No sshRadii is given, yet 1,1 is clear, so a default corner rounding applies.
		assertEquals(0, rect.getPixel(1, 1))
		assertEquals(0xFF2196F3.toInt(), rect.getPixel(5, 5))
		val oval = drawer(R.attr.sshSolid to "#FF2196F3", R.attr.sshShape to "1").pixels()
		// Against the 200x100 oval, point 20,10 gives 0.64 + 0.64 > 1 (outside), while 20,50 gives
		// 0.64 (inside).
		assertEquals(0, oval.getPixel(20, 10))
		assertEquals(0xFF2196F3.toInt(), oval.getPixel(20, 50))
	}

	@Test fun gradientFollowsDir() {
		val d = drawer(R.attr.sshGradient to "#FFFF0000,#FF0000FF", R.attr.sshDir to "4")
		var b = d.pixels()
		assertTrue(redToBlue(b.getPixel(1, 50)) && !redToBlue(b.getPixel(198, 50)))
		// Changing dir on a live drawer takes effect on the next draw; 8 puts red on the bottom
		// row.
		d.dir = 8
		b = d.pixels()
		assertTrue(redToBlue(b.getPixel(100, 98)) && !redToBlue(b.getPixel(100, 1)))
	}

	@Test fun bitmapTile() {
		val tiles = arrayOf(R.attr.sshBackground to "@drawable/tiles", R.attr.sshHorz to "4", R.attr.sshVert to "2",
			R.attr.sshNum to "9", R.attr.sshRadii to "0,0,0,0,0,0,0,0")
		val d = drawer(*tiles, R.attr.sshPatch9 to "4,4,4,4")
		var b = d.pixels()
		// tile 9 of 4x2 is clamped to the last, 7; its 4 px black frame keeps its size
		assertEquals(0xFF8000FF.toInt(), b.getPixel(100, 50))
		// x 10 is past the 4 px frame, inside the stretched middle.
		assertEquals(0xFF8000FF.toInt(), b.getPixel(10, 50))
		assertEquals(Color.BLACK, b.getPixel(2, 50))
		// without patch9 the frame stretches with the tile, 20 px to 200
		assertEquals(Color.BLACK, drawer(*tiles).pixels().getPixel(10, 50))
		val key = context.resources.getIdentifier("tiles", "drawable", context.packageName).toString()
		// The bitmap is swapped on the same drawer, and the next render shows a red tile.
		d.setBitmap(key, 4, 2, -3)
		b = d.pixels()
		assertEquals(Color.RED, b.getPixel(100, 50))
	}

	@Test fun stringsThatDoNotParse() {
		assertArrayEquals(intArrayOf(Color.RED, 1, 7), Utils.getIntArray("#FFFF0000, 1,oops", 3, 7))
		assertArrayEquals(floatArrayOf(2f, 10f), Utils.getFloatArray("2,x", 2, 10f), 0f)
		assertEquals(android.graphics.Rect(1, 0, 3, 0), Utils.getRect("1,,3", 0, 0))
	}
}

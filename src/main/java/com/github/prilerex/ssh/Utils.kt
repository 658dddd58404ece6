/*
 * Helpers that parse comma-separated attribute strings into ints, floats, rects and ranges, build
 * shape paths, cache decoded resource bitmaps and place text by gravity. The parsers never throw
 * on a bad item and put a default in its place. Bitmaps are cached by key for the life of the
 * process. setAlign should run before drawTextInBounds, because x is read from the paint's
 * alignment.
 */
package com.github.prilerex.ssh

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.Gravity

val Int.f: Float get() = toFloat()

object Utils {

	// Entries are never removed, so each resource is decoded at most once after it succeeds.
	private val cache = HashMap<String, Bitmap>()

	// fill directions: 2 top to bottom, 4 left to right, 8 bottom to top, 16 right to left
	fun gradientOrientation(dir: Int) = when (dir) {
		2 -> GradientDrawable.Orientation.TOP_BOTTOM
		4 -> GradientDrawable.Orientation.LEFT_RIGHT
		16 -> GradientDrawable.Orientation.RIGHT_LEFT
		else -> GradientDrawable.Orientation.BOTTOM_TOP
	}

	// "a,b,..." to count numbers; a missing or bad item gives def
	fun getIntArray(s: String, count: Int, def: Int): IntArray {
		val items = s.split(',')
		// Items starting with '#' are read as colours. Extra items are ignored. Example:
		// "#FFFF0000, 1,oops" with count 3 and def 7 gives opaque red, 1, 7.
		return IntArray(count) { items.getOrNull(it)?.trim()?.let { v -> runCatching { if (v.startsWith('#')) Color.parseColor(v) else v.toInt() }.getOrNull() } ?: def }
	}

	fun getFloatArray(s: String, count: Int, def: Float): FloatArray {
		val items = s.split(',')
		// Example: "2,x" with count 2 and def 10 gives 2, 10.
		return FloatArray(count) { items.getOrNull(it)?.trim()?.toFloatOrNull() ?: def }
	}

	// "l,t,r,b"; a missing edge gives horz for left and right, vert for top and bottom
	fun getRect(s: String, horz: Int, vert: Int): Rect {
		// The string is parsed twice with different defaults, taking left and right from h and top
		// and bottom from v. Example: "1,,3" gives 1,0,3,0.
		val h = getIntArray(s, 4, horz)
		val v = getIntArray(s, 4, vert)
		return Rect(h[0], v[1], h[2], v[3])
	}

	// "a..b" to a..b, or a until b when not inclusive; a bad bound gives def
	fun getRange(s: String, def: Int, inclusive: Boolean): IntRange {
		val a = s.split("..")
		// Without ".." the list has one item, so last takes def. Example: "x..5" not inclusive
		// with def 0 gives 0 until 5, which is 0..4.
		val first = a[0].trim().toIntOrNull() ?: def
		val last = a.getOrNull(1)?.trim()?.toIntOrNull() ?: def
		return if (inclusive) first..last else first until last
	}

	fun dipRect(r: Rect): Rect {
		// Converts dp to px with the system density, truncating. Example: at density 2, 1,2,3,4
		// becomes 2,4,6,8.
		val d = Resources.getSystem().displayMetrics.density
		return Rect((r.left * d).toInt(), (r.top * d).toInt(), (r.right * d).toInt(), (r.bottom * d).toInt())
	}

	// a key is the drawable's resource id as a string; "" when the attribute is not set
	fun getKey(array: TypedArray, index: Int): String {
		val id = array.getResourceId(index, 0)
		return if (id == 0) "" else id.toString()
	}

	// key must parse as an int, and a failed decode is not cached. TileState checks for an empty
	// key before calling.
	fun getCachedBitmap(context: Context, key: String): Bitmap? =
		cache[key] ?: BitmapFactory.decodeResource(context.resources, key.toInt())?.also { cache[key] = it }

	fun makePath(path: Path, shape: Int, rect: RectF, radii: FloatArray) {
		path.reset()
		// radii apply only to the round rect, which needs eight corner values.
		if (shape == GradientDrawable.OVAL) path.addOval(rect, Path.Direction.CW)
		else path.addRoundRect(rect, radii, Path.Direction.CW)
	}

	// Serves as the getter of set-only properties; it always throws IllegalStateException.
	fun noGetter(): Nothing = error("write-only property")

	fun setAlign(paint: Paint, gravity: Int) {
		// Masking drops the vertical and relative bits, so START and END act as LEFT and RIGHT.
		paint.textAlign = when (gravity and Gravity.HORIZONTAL_GRAVITY_MASK) {
			Gravity.RIGHT -> Paint.Align.RIGHT
			Gravity.CENTER_HORIZONTAL -> Paint.Align.CENTER
			else -> Paint.Align.LEFT
		}
	}

	// the text placed in rect by gravity; x follows the paint's alignment from setAlign
	fun drawTextInBounds(paint: Paint, canvas: Canvas, text: String, rect: RectF, gravity: Int) {
		val x = when (paint.textAlign) {
			Paint.Align.RIGHT -> rect.right
			Paint.Align.CENTER -> rect.centerX()
			else -> rect.left
		}
		val fm = paint.fontMetrics
		// ascent is negative, so top minus ascent puts the tallest glyphs at rect.top. For
		// centring, with ascent -30, descent 8 and centerY 50, the baseline is 50 + 11 = 61.
		val y = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
			Gravity.BOTTOM -> rect.bottom - fm.descent
			Gravity.CENTER_VERTICAL -> rect.centerY() - (fm.ascent + fm.descent) / 2
			else -> rect.top - fm.ascent
		}
		canvas.drawText(text, x, y, paint)
	}
}

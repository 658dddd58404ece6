/*
 * A Drawable that paints a solid color, a gradient or one tile of a cached bitmap, with a border
 * whose outline follows a shape and corner radii. All drawing data lives in a TileState. The
 * constructor reads it from styled XML attributes through the property setters. onBoundsChange
 * rebuilds the outline path, and draw hands the bounds rectangle, canvas and border width to that
 * state.
 */
package com.github.prilerex.ssh

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

class Drawer(val context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): Drawable() {

	private val state = TileState()
	/**
	 * Reused scratch rectangle; onBoundsChange insets it by half the border width before building
	 * the path, and draw resets it to the full bounds.
	 */
	private val dst = RectF()

	/**
	 * Applied at once only when the current fill is a GradientDrawable; otherwise it is kept for
	 * the next gradient assignment, which is why init sets dir before gradient.
	 */
	var dir: Int = 8
		set(v) {
			field = v
			val drawable = state.drawable
			if (drawable is GradientDrawable) {
				drawable.orientation = Utils.gradientOrientation(dir)
				invalidateSelf()
			}
		}
	/**
	 * Must hold exactly eight values; the initial empty array is replaced in init by an
	 * eight-element array from the attributes.
	 */
	var radii: FloatArray = FloatArray(0)
		set(v) {
			if(v.size != 8) error("radii array must have 8 elements!")
			field = v
		}

	var shape: Int
		get() = state.shape
		set(v) { state.shape = v ; invalidateSelf() }
	var patch9: Rect
		get() = state.patch9
		set(v) { state.patch9 = Utils.dipRect(v) }
	var borderColor: Int
		get() = state.paint.color
		set(v) { state.paint.color = v ; invalidateSelf() }
	var borderWidth: Float
		get() = state.paint.strokeWidth
		set(v) { state.paint.strokeWidth = v; invalidateSelf() }
	var solid: Int
		get() = Utils.noGetter()
		set(v) {
			// Write-only; an existing ColorDrawable is recolored in place, and any other fill,
			// including a gradient, is replaced.
			val drawable = state.drawable
			if(drawable is ColorDrawable) {
				drawable.color = v
				state.drawable = drawable
			} else state.drawable = ColorDrawable(v)
			invalidateSelf()
		}
	var gradient: IntArray
		get() = Utils.noGetter()
		set(v) {
			val orientation = Utils.gradientOrientation(dir)
			val drawable = state.drawable
			if (drawable is GradientDrawable) {
				drawable.setColors(v)
				drawable.orientation = orientation
				state.drawable = drawable
			} else state.drawable = GradientDrawable(orientation, v)
			invalidateSelf()
		}

	init {
		val array = context.obtainStyledAttributes(attrs, R.styleable.Drawer, defStyle, 0)
		// When both attributes are present, the gradient wins and the solid color is ignored.
		if(array.hasValue(R.styleable.Drawer_sshGradient)) {
			dir = array.getInt(R.styleable.Drawer_sshDir, 8)
			gradient = Utils.getIntArray(array.getString(R.styleable.Drawer_sshGradient) ?: "0,1", 2, 0)
		} else if(array.hasValue(R.styleable.Drawer_sshSolid))
			solid = array.getColor(R.styleable.Drawer_sshSolid, Color.TRANSPARENT)
		shape = array.getInt(R.styleable.Drawer_sshShape, GradientDrawable.RECTANGLE)
		borderColor = array.getColor(R.styleable.Drawer_sshBorderColor, Color.WHITE)
		borderWidth = array.getDimension(R.styleable.Drawer_sshBorderWidth, 0f)
		patch9 = Utils.getRect(array.getString(R.styleable.Drawer_sshPatch9) ?: "", 0, 0)
		radii = Utils.getFloatArray(array.getString(R.styleable.Drawer_sshRadii) ?: "", 8, 10f)
		val key = Utils.getKey(array, R.styleable.Drawer_sshBackground)
		val tile = context.obtainStyledAttributes(attrs, R.styleable.Tile, defStyle, 0)
		// Tile layout comes from a separate styleable and defaults to a single cell, tile 0.
		setBitmap(key, tile.getInt(R.styleable.Tile_sshHorz, 1), tile.getInt(R.styleable.Tile_sshVert, 1), tile.getInt(R.styleable.Tile_sshNum, 0))
		tile.recycle()
		array.recycle()
	}

	override fun setAlpha(alpha: Int) { state.paint.alpha = alpha }
	override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
	override fun setColorFilter(colorFilter: ColorFilter?) { state.paint.colorFilter = colorFilter }

	// picks tile number num out of a bitmap split into cols x rows cells
	fun setBitmap(key: String, cols: Int = 1, rows: Int = 1, num: Int = 0) {
		state.key = key
		// An empty key or an uncached bitmap still records the key but leaves the previous tile
		// rectangle unchanged.
		if(key.isNotEmpty()) {
			val bitmap = Utils.getCachedBitmap(context, key)
			if (bitmap != null) {
				var n = num
				// Out-of-range indexes are clamped: with cols=2, rows=3 and num=7, n becomes 5. On
				// a 200x300 bitmap the tiles are 100x100, so tile 5 is (100,200)-(200,300).
				if(n >= cols * rows) n = (cols * rows) - 1
				if(n < 0) n = 0
				val tw = bitmap.width / cols
				val th = bitmap.height / rows
				val tx = (n % cols) * tw
				val ty = (n / cols) * th
				state.tile.set(tx, ty, tx + tw, ty + th)
			}
		}
	}

	override fun onBoundsChange(bounds: Rect) {
		dst.set(bounds.left.f, bounds.top.f, bounds.right.f, bounds.bottom.f)
		dst.inset(borderWidth / 2.0f, borderWidth / 2.0f)
		// The path is rebuilt only here, using the shape and radii current when the bounds change.
		Utils.makePath(state.path, shape, dst, radii)
		state.drawable?.bounds = bounds
	}

	override fun draw(canvas: Canvas) {
		bounds.apply { dst.set(left.f, top.f, right.f, bottom.f) }
		state.draw(context, dst, canvas, borderWidth, null, null, 0f, 0)
	}
}

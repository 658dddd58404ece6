/*
 * Holds one drawing layer, made of a clip path, a fill drawable, a border paint and a bitmap tile
 * region, and paints it onto a canvas in one call. draw rotates the canvas, clips to the path,
 * paints the fill, draws the tile as nine slices, tints, then lifts the clip and strokes the
 * border. The path, tile, patch9 and key must be set before draw. The src and out rects are reused
 * for every slice.
 */
package com.github.prilerex.ssh

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class TileState {
	var shape = GradientDrawable.RECTANGLE
	var patch9 = Rect()
	val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
	var drawable: Drawable? = null
	/**
	 * A resource id as a string; when it is empty, no cached bitmap is looked up.
	 */
	var key = ""
	/**
	 * The bitmap is skipped while this region is empty.
	 */
	val tile = Rect()
	val path = Path()
	private val src = Rect()
	private val out = RectF()

	// fill and bitmap override the state's own when not null; the drawing is turned by angle
	// degrees about the centre and, when tint is not 0, tinted inside the shape
	fun draw(context: Context, dst: RectF, canvas: Canvas, border: Float, fill: Drawable?, bitmap: Bitmap?, angle: Float, tint: Int) {
		canvas.save()
		canvas.rotate(angle, dst.centerX(), dst.centerY())
		// The inner save holds only the clip, so restoring it before the border stroke keeps the
		// outer half of the stroke from being cut away.
		canvas.save()
		canvas.clipPath(path)
		(fill ?: drawable)?.draw(canvas)
		val bmp = bitmap ?: if (key.isEmpty()) null else Utils.getCachedBitmap(context, key)
		if (bmp != null && !tile.isEmpty) {
			// nine-patch: the patch9 edges keep their size, the middle stretches
			val sx = intArrayOf(tile.left, tile.left + patch9.left, tile.right - patch9.right, tile.right)
			val sy = intArrayOf(tile.top, tile.top + patch9.top, tile.bottom - patch9.bottom, tile.bottom)
			val dx = floatArrayOf(dst.left, dst.left + patch9.left, dst.right - patch9.right, dst.right)
			// Example: tile 0,0,20,10 with patch9 4,4,4,4 into a 200x100 dst gives sx 0,4,16,20
			// and dx 0,4,196,200, so the corners stay 4 px and the 12 px middle stretches to 192.
			val dy = floatArrayOf(dst.top, dst.top + patch9.top, dst.bottom - patch9.bottom, dst.bottom)
			for (i in 0..2) for (j in 0..2) {
				src.set(sx[i], sy[j], sx[i + 1], sy[j + 1])
				out.set(dx[i], dy[j], dx[i + 1], dy[j + 1])
				// A zero patch9 edge makes empty slices, which are skipped, so patch9 0,0,0,0
				// becomes one stretched draw.
				if (!src.isEmpty) canvas.drawBitmap(bmp, src, out, null)
			}
		}
		// SRC_ATOP colours only pixels already drawn inside the clip, so transparent areas stay
		// clear.
		if (tint != 0) canvas.drawColor(tint, PorterDuff.Mode.SRC_ATOP)
		canvas.restore()
		if (border > 0f) canvas.drawPath(path, paint)
		canvas.restore()
	}
}

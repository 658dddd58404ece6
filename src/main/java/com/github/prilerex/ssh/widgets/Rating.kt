/*
 * Rating shows an integer within mRange as a filled bar: the background Drawer is drawn with
 * bounds that grow in the direction taken from its dir, and the number can be drawn inside the
 * bar. Setting mValue clamps the value, resets the shown value to the range start, and starts
 * anim. Each doFrame call then steps value up by shift and calls measure(), which recomputes the
 * text size and the fill bounds before the view is redrawn.
 */
package com.github.prilerex.ssh.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import com.github.prilerex.ssh.Drawer
import com.github.prilerex.ssh.R
import com.github.prilerex.ssh.Utils

class Rating @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.ratingStyle) : Text(context, attrs, defStyle) {

	private val mRect = Rect()
	private val tmp = RectF()
	private var hText = 0
	private var wText = 0
	private var isShowValue = false
	private var shift = 0f

	@JvmField
	var value = 0
	@JvmField
	var mRange = 0..1000

	// направление заполнения из фона: 2, 4, 8, 16; по умолчанию 1
	private val direction: Int
		get() = (background as? Drawer)?.dir ?: 1

	var mValue: Int = 0
		set(v) {
			anim.reset()
			anim.stop()
			// The value is clamped to the range, so with 0..1000 an input of 1500 becomes 1000 and
			// -5 becomes 0.
			field = if (v > mRange.last) mRange.last else if (v < mRange.first) mRange.first else v
			// Gives the step per frame: a target of 500 with 50 frames gives 10.
			shift = (field - mRange.first).toFloat() / anim.frames
			// The displayed value restarts from mRange.first and grows. When shift is not
			// positive, no animation starts and it stays there.
			value = mRange.first
			if (shift > 0f) anim.start()
			measure()
			invalidate()
		}

	init {
		val array = context.obtainStyledAttributes(attrs, R.styleable.Rating, defStyle, 0)
		mRange = Utils.getRange(array.getString(R.styleable.Rating_sshRange) ?: "0..1000", 0, true)
		isShowValue = array.getBoolean(R.styleable.Rating_sshShowin, false)
		paint.color = Color.BLACK
		value = array.getInt(R.styleable.Rating_sshValue, mRange.first)
		// The text is aligned to match the fill direction.
		gravity = when (direction) {
			4 -> Gravity.END or Gravity.CENTER_VERTICAL
			16 -> Gravity.START or Gravity.CENTER_VERTICAL
			else -> Gravity.START or Gravity.TOP
		}
		array.recycle()
		Utils.setAlign(paint, gravity)
	}

	// the shown value is the text that measure() and draw() read
	override fun getText(): CharSequence = value.toString()

	override fun doFrame(frame: Int, direction: Int): Boolean {
		// At frame 25 with shift 10 and range start 0, the shown value is 250.
		value = mRange.first + (frame * shift).toInt()
		measure()
		invalidate()
		if (frame >= anim.frames) return true
		return false
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		measure()
	}

	private fun measure() {
		val w = measuredWidth
		val h = measuredHeight
		val pl = paddingStart
		val pr = paddingEnd
		val pt = paddingTop
		val pb = paddingBottom
		val msg = text.toString()
		paint.getTextBounds(msg, 0, msg.length, mRect)
		hText = mRect.height() - paint.fontMetricsInt.ascent
		wText = mRect.width() + pb * 2
		// определить текущее положение
		var range = (mRange.last - mRange.first).toFloat()
		// Keeps a range with equal ends from dividing by zero.
		if (range < 0.0001f) range = 1f
		// Filled length. For example, 500 px inner width, range 0..1000 and value 500 give 250 px.
		val vw = ((w - pr - pl) / range * (value - mRange.first)).toInt()
		val vh = ((h - pt - pb) / range * (value - mRange.first)).toInt()
		// Direction 2 fills down from the top, 8 fills up from the bottom, 4 fills from the start
		// edge and 16 fills from the end edge.
		when (direction) {
			2 -> mRect.set(pl, pt, w - pr, pt + vh)
			8 -> mRect.set(pl, h - pb - vh, w - pr, h - pb)
			4 -> mRect.set(pl, pt, pl + vw, h - pb)
			16 -> mRect.set(w - pr - vw, pt, w - pr, h - pb)
			else -> {}
		}
		background.bounds = mRect
	}

	/**
	 * The view draws only the background, using the bounds that measure() set, plus the optional
	 * text.
	 */
	@SuppressLint("MissingSuperCall")
	override fun draw(canvas: Canvas) {
		background.draw(canvas)
		// отобразить значение
		if (isShowValue) {
			tmp.set(mRect)
			val dir = direction
			when (dir) {
				2 -> tmp.bottom -= paddingBottom * 2
				4 -> tmp.right -= paddingEnd * 2
				8 -> tmp.left += paddingTop * 2
				16 -> tmp.left += paddingStart * 2
			}
			canvas.save()
			// Clipping keeps the number inside the filled part.
			canvas.clipRect(mRect)
			// Vertical bars rotate the canvas by 90 degrees so the text runs along the bar.
			if (dir == 8 || dir == 2) {
				canvas.translate(hText + (mRect.width() - hText) / 2f, 0f)
				canvas.rotate(90f, 0f, mRect.top.toFloat())
				if (dir == 2) canvas.translate((mRect.height() - wText).toFloat(), 0f)
			}
			Utils.drawTextInBounds(paint, canvas, text.toString(), tmp, gravity)
			canvas.restore()
		}
	}
}

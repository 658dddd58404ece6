/*
 * A TextView whose background is a Drawer built from the same attributes, plus a frame-counting
 * animator that subclasses drive by overriding doFrame.
 */
package com.github.prilerex.ssh.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.github.prilerex.ssh.Drawer

open class Text(context: Context, attrs: AttributeSet?, defStyle: Int) : TextView(context, attrs, defStyle) {

	// calls doFrame once a view animation frame, with frame 1, 2, ..., until it returns true
	inner class Anim : Runnable {
		val frames = 20
		private var frame = 0
		fun start() = postOnAnimation(this)
		fun stop() = removeCallbacks(this)
		fun reset() { frame = 0 }
		/**
		 * Without reset the count continues from the last frame; direction is always 1.
		 */
		override fun run() { if (!doFrame(++frame, 1)) postOnAnimation(this) }
	}

	val anim = Anim()

	init {
		background = Drawer(context, attrs, defStyle)
	}

	open fun doFrame(frame: Int, direction: Int): Boolean = true
}

/*
 * Small helpers for views: moving the cursor, one-time setup, swapping a single child, debounced
 * text callbacks and pressed-state text colours.
 */
package app.util2

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

fun EditText.cursorToEnd() {
	setSelection(text.toString().length)
}

// Runs the block only the first time; the view's tag marks it as done.
fun View.doOnce(block: (view: View) -> Unit) {
	val actionCompleteTag = "action_complete"
	// This uses the view's only tag slot, so a tag set elsewhere is replaced once the block runs.
	if (tag == actionCompleteTag) return
	block(this)
	tag = actionCompleteTag
}

fun ViewGroup.replaceOne(view: View) {
	val child = getChildAt(0)
	// If this view is already the first child, nothing happens. Otherwise the group is emptied so
	// this view ends up as its only child.
	if (child == view) return
	if (child != null) removeAllViews()
	addView(view)
}

@SuppressLint("CheckResult")
fun EditText.setOnTextChangeListener(debounceTime: Long, listener: (String) -> Unit) {
	val subject = PublishSubject.create<String>()
	// Zero passes every change through. Any other value waits for that many milliseconds of quiet
	// and passes only the latest text, so typing fast with 300 gives one call.
	val observable = when (debounceTime) {
		0L -> subject
		else -> subject.debounce(debounceTime, TimeUnit.MILLISECONDS)
	}
	// io() delivers on the main thread, so the listener can update views.
	observable
		.io()
		.subscribe { listener(it) }
	
	addTextChangedListener(object : TextWatcher {
		override fun afterTextChanged(editable: Editable?) = Unit
		override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
		override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
			subject.onNext(s.toString())
		}
	})
}

fun TextView.setTextColor(@ColorInt foreground: Int, @ColorInt background: Int) {
	// The pressed colour is the foreground blended over the background; for example,
	// half-transparent white over black gives opaque grey.
	val compositeForegroundColor = ColorUtils.compositeColors(foreground, background)
	setTextColor(
		ColorStateList(
			arrayOf(
				intArrayOf(android.R.attr.state_pressed),
				intArrayOf(-android.R.attr.state_pressed)
			),
			intArrayOf(
				compositeForegroundColor,
				foreground
			)
		)
	)
}

fun TextView.setTextColorStateful(@ColorInt color: Int, pressedAlpha: Int) {
	// While pressed, the text shows the colour with pressedAlpha (0-255); otherwise the plain colour.
	setTextColor(
		ColorStateList(
			arrayOf(
				intArrayOf(android.R.attr.state_pressed),
				intArrayOf(-android.R.attr.state_pressed)
			),
			intArrayOf(
				ColorUtils.setAlphaComponent(color, pressedAlpha),
				color
			)
		)
	)
}

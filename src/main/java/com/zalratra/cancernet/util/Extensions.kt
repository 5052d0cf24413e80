/*
 * Groups small Kotlin extensions for views, text views, contexts, intents and date formats in one
 * object, plus plain-argument wrappers for callers that cannot use extension syntax. Because the
 * extensions are members of the object, Kotlin callers must bring them into scope, for example by
 * importing Extensions.show or by using with(Extensions).
 */
package com.zalratra.cancernet.util

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.zalratra.cancernet.R

import java.text.DateFormat
import java.util.Date

object Extensions {
    fun View.showIf(boolean: Boolean) {
        if (boolean) show() else hide()
    }

    fun View.show() {
        this.visibility = View.VISIBLE
    }

    /**
     * GONE frees the view's layout space, unlike makeInvisible, which keeps it.
     */
    fun View.hide() {
        this.visibility = View.GONE
    }

    fun View.makeInvisible() {
        this.visibility = View.INVISIBLE
    }

    fun TextView.showText(message: String?) {
        // Show/hide textviews based on the presence of content
        if (message.isNullOrBlank()) {
            this.hide()
        } else {
            this.show()
            this.text = message
        }
    }

    /**
     * Both branches set colour and typeface, so a reused view drops the placeholder's secondary
     * colour and italic style once a value arrives.
     */
    fun TextView.showChooserText(ctx: Context, message: String?) {
        // Replacing text with a placeholder prompt where no value is set (i.e. choosers)
        if (message.isNullOrBlank()) {
            this.text = ctx.getString(R.string.tap_to_select)
            this.setTextColor(ContextCompat.getColor(ctx, R.color.MaterialSecondaryTextColor))
            this.setTypeface(null, Typeface.ITALIC)
        } else {
            this.text = message
            this.setTextColor(ContextCompat.getColor(ctx, R.color.MaterialPrimaryTextColor))
            this.setTypeface(null, Typeface.NORMAL)
        }
    }

    fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        // Shortcut function to create and show a toast
        Toast.makeText(this, message, duration).show()
    }

    /**
     * SHOW_IMPLICIT only requests the keyboard, and the system may ignore the request, for example
     * when the view does not have focus.
     */
    fun Context.openKeyboard(v: View) {
        // Opens the soft keyboard for the given view
        val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The keyboard is closed through the view's window token, so the view only needs to be
     * attached to the window that shows the keyboard.
     */
    fun Context.dismissKeyboard(v: View) {
        // Closes the soft keyboard
        val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * Returns the same Intent so calls can be chained; a null argument leaves any earlier extra
     * under that key in place.
     */
    fun Intent.withNavStructure(parent: String? = null, grandparent: String? = null, greatGrandparent: String? = null): Intent {
        // Adds only the navigation extras that are set
        parent?.let { putExtra("parent", it) }
        grandparent?.let { putExtra("grandparent", it) }
        greatGrandparent?.let { putExtra("greatGrandparent", it) }
        return this
    }

    fun DateFormat.formatOrNull(date: Date?): String? {
        // Ensures that null objects are safely handled without requiring null propagation when referring to sub-methods
        date ?: return null
        return format(date)
    }

    @JvmName("showIfView") fun showIf(v: View, boolean: Boolean) = v.showIf(boolean)
    @JvmName("showView") fun show(v: View) = v.show()
    @JvmName("hideView") fun hide(v: View) = v.hide()
    @JvmName("makeInvisibleView") fun makeInvisible(v: View) = v.makeInvisible()
    @JvmName("showTextView") fun showText(tv: TextView, message: String?) = tv.showText(message)
    @JvmName("showChooserTextView") fun showChooserText(tv: TextView, ctx: Context, message: String?) = tv.showChooserText(ctx, message)
    @JvmName("toastContext") fun toast(ctx: Context, message: String, duration: Int = Toast.LENGTH_SHORT) = ctx.toast(message, duration)
    @JvmName("openKeyboardContext") fun openKeyboard(ctx: Context, v: View) = ctx.openKeyboard(v)
    @JvmName("dismissKeyboardContext") fun dismissKeyboard(ctx: Context, v: View) = ctx.dismissKeyboard(v)
    @JvmName("withNavStructureIntent") fun withNavStructure(intent: Intent, parent: String? = null, grandparent: String? = null, greatGrandparent: String? = null) = intent.withNavStructure(parent, grandparent, greatGrandparent)
    @JvmName("formatOrNullDateFormat") fun formatOrNull(df: DateFormat, date: Date?) = df.formatOrNull(date)
}

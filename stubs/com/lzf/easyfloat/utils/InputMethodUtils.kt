// Replacement for the EasyFloat library (not served here), written from this app's calls: the
// keyboard for a field in a float, whose window takes no focus otherwise.
package com.lzf.easyfloat.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.lzf.easyfloat.EasyFloat

object InputMethodUtils {
    private var editText: EditText? = null
    private var tag: String? = null

    /** Makes the float [tag] focusable, focuses [editText] and shows the keyboard for it. */
    fun openInputMethod(editText: EditText, tag: String?) {
        EasyFloat.setFocusable(tag, true)
        this.editText = editText
        this.tag = tag
        editText.requestFocus()
        inputMethodManager(editText.context).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the keyboard that [openInputMethod] showed; its float takes no focus again. */
    fun closedInputMethod() {
        val editText = editText ?: return
        inputMethodManager(editText.context).hideSoftInputFromWindow(editText.windowToken, 0)
        EasyFloat.setFocusable(tag, false)
        this.editText = null
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}

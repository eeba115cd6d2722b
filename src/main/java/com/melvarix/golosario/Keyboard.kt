package com.melvarix.golosario

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard shown for view; with no context there is nothing to hide.
 */
fun hideSoftKeyboard(context: Context?, view: View) {
    // With a null context the safe call gives null and the nullable cast keeps it null, so nothing
    // is hidden and nothing throws.
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

/*
 * Shows text as a short Toast on the given context.
 */
package com.teltator.cod.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {

    fun show(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}

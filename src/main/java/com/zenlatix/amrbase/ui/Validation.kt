/*
 * Checks form input and gives back a localised error message or null. The value overloads return
 * the message for the caller to show, while the EditText overload sets the view's error itself. A
 * number counts as missing when it is zero, and max rejects only values strictly above the limit.
 */
package com.zenlatix.amrbase.ui

import android.text.InputType
import android.widget.EditText
import com.zenlatix.amrbase.BaseApplication
import com.zenlatix.amrbase.R
import java.util.Date

object Validation {
    /**
     * Read once, when Validation is first used, so BaseApplication.getInstance() must be ready by
     * then.
     */
    val msgRequired: String = BaseApplication.getInstance().getString(R.string.err_required)

    @JvmStatic
    fun required(value: String): String? {
        return if (value.isEmpty()) msgRequired else null
    }

    @JvmStatic
    fun required(value: Int): String? {
        // Only exactly 0 counts as missing, so a negative value such as -3 passes.
        return if (value == 0) msgRequired else null
    }

    @JvmStatic
    fun required(value: Double): String? {
        // Both 0.0 and -0.0 fail here, while 0.001 passes.
        return if (value == 0.0) msgRequired else null
    }

    @JvmStatic
    fun required(value: Date?): String? {
        return if (value == null) msgRequired else null
    }

    @JvmStatic
    fun required(editText: EditText) {
        val msgRequired = BaseApplication.getInstance().getString(R.string.err_required)
        val length = editText.text.length

        if (length == 0) {
            editText.error = msgRequired
        } else {
            // Only the number class is read as a number: the phone class shares its bit, and the
            // decimal flag's bit means capitalised words in the text class. Text that doesn't
            // parse, such as ".", is not zero.
            val numberClass = editText.inputType and InputType.TYPE_MASK_CLASS == InputType.TYPE_CLASS_NUMBER
            if (numberClass && editText.inputType and InputType.TYPE_NUMBER_FLAG_DECIMAL > 0)
                editText.error =
                    if (editText.text.toString().toDoubleOrNull() == 0.0) msgRequired else null
            else if (numberClass)
                // Text that parses to zero, such as "00" or "-0", is flagged. Digits beyond the
                // Int range parse to null and are not flagged.
                editText.error =
                    if (editText.text.toString().toIntOrNull() == 0) msgRequired else null

        }

    }

    @JvmStatic
    fun max(value: Int, topEnd: Int): String? {
        // A value equal to the limit passes: max(10, 10) gives null, and max(11, 10) gives the
        // message formatted with "10".
        return if (value > topEnd)
            BaseApplication.getInstance().getString(R.string.err_max, topEnd.toString())
        else
            null
    }

    @JvmStatic
    fun max(value: Double, topEnd: Double): String? {
        return if (value > topEnd)
            BaseApplication.getInstance().getString(R.string.err_max, topEnd.toString())
        else
            null
    }
}

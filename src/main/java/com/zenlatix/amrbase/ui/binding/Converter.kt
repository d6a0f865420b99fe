/*
 * Data binding applies these conversions on its own where types don't fit: an IEntity or ListItem
 * becomes its uid, and a String becomes a ListItem.
 */
package com.zenlatix.amrbase.ui.binding

import androidx.databinding.BindingConversion
import com.zenlatix.amrbase.businessobjects.IEntity
import com.zenlatix.amrbase.businessobjects.ListItem

object Converter {
    @JvmStatic
    fun toInt(any: Any): Int {
        // Not a binding conversion, so layouts must call it by name. A non-Int argument throws
        // ClassCastException.
        return any as Int
    }

    @BindingConversion
    @JvmStatic
    fun toString(any: IEntity): String {
        return any.uid
    }

    @BindingConversion
    @JvmStatic
    fun toString(any: ListItem): String {
        return any.uid
    }

    @BindingConversion
    @JvmStatic
    fun toListItem(any: String): ListItem {
        return ListItem(any)
    }

}

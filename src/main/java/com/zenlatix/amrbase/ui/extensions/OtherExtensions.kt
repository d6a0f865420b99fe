package com.zenlatix.amrbase.ui.extensions

import androidx.databinding.Observable
import androidx.databinding.ObservableField

/**
 * Reads an Observable's value. It must be an ObservableField, otherwise the cast throws.
 */
inline fun <T> Observable.get(): T = (this as ObservableField<T>).get() as T

/*
 * Data binding property ids; _all, zero, notifies every bindable property at once.
 */
package com.zenlatix.amrbase;

@SuppressWarnings("RedundantClassModifier")
public class BR {
    // @formatter:off
    public static final int _all = 0;
    // @formatter:on
}

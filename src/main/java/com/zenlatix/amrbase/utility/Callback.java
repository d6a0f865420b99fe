package com.zenlatix.amrbase.utility;

/**
 * A callback to handle asynchronous method results by handling events. This interface can also be
 * used with anonymous objects to create multi-level calls.
 */
public interface Callback {
	/**
	 * The argument type depends on the caller, e.g. showGetLocation passes a Location.
	 */
	public void call(Object arg);
}

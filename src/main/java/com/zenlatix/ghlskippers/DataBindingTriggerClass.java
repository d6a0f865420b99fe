/*
 * Declares an empty class with no members or behaviour.
 */
package com.zenlatix.ghlskippers;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}

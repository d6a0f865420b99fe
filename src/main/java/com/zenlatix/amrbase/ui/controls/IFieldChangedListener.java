/*
 * Callback receiving each field change event from a custom component.
 */
package com.zenlatix.amrbase.ui.controls;

public interface IFieldChangedListener {
    void fieldChanged(IFieldChanged field);
}

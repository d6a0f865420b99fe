/*
 * Read-only view of a field change event: source, property name, new value.
 */
package com.zenlatix.amrbase.ui.controls;

public interface IFieldChanged {
    ICustomComponent getField();
    String getEntityPropertyName();
    Object getNewValue();
}

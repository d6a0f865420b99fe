/*
 * A bound field control: it accepts a value pushed in and reports edits to listeners.
 */
package com.zenlatix.amrbase.ui.controls;

public interface ICustomComponent {
    void updateField(Object o);
    String getEntityFieldName();
    void addFieldChangedListener(IFieldChangedListener listener);
    void removeFieldChangedListener(IFieldChangedListener listener);
    void clearFieldChangedListeners();
}

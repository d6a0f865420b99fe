/*
 * A mutable event record holding the component that changed, the entity property name and the new
 * value. DateSelect builds one for each pick or clear and hands it to each registered listener.
 */
package com.zenlatix.amrbase.ui.controls;

public class FieldChanged implements IFieldChanged {
    private ICustomComponent field;
    private String entityPropertyName;
    private Object newValue;

    @Override
    public ICustomComponent getField() {
        return field;
    }

    public void setField(ICustomComponent field) {
        this.field = field;
    }

    @Override
    public String getEntityPropertyName() {
        return entityPropertyName;
    }

    public void setEntityPropertyName(String entityPropertyName) {
        this.entityPropertyName = entityPropertyName;
    }

    @Override
    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    /**
     * newValue may be a Date from a picker or epoch zero for a cleared field.
     */
    public FieldChanged(ICustomComponent field, String entityPropertyName, Object newValue) {
        this.field = field;
        this.entityPropertyName = entityPropertyName;
        this.newValue = newValue;
    }
}

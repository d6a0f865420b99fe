package com.zenlatix.amrbase.businessobjects;

import androidx.databinding.BaseObservable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Java-beans property change events for the entities, beside data binding's notifications. The
 * support is transient and made on first use, so it is neither serialised nor lost after a copy.
 */
public class PropertyChangedNotifier extends BaseObservable {
    private transient PropertyChangeSupport propertyChangeSupport;

    private PropertyChangeSupport getSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getSupport().addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getSupport().addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getSupport().removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
}

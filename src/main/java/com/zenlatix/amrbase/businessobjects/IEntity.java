/*
 * Contract that EntityForm and ListItem rely on. Values are read and written by property name, and
 * changes are reported to PropertyChangeListeners. Persistence runs through save, insert, update
 * and delete, and an entity converts to and from a string. Entities also carry uid, version,
 * display text, dirty flag, timestamps, validation and warning results, and are ordered through
 * Comparable.
 */
package com.zenlatix.amrbase.businessobjects;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

/**
 * Used to represent objects that can be saved and
 * accessed by the EntityForm class.
 *
 */
public interface IEntity extends Comparable<IEntity> {
    void setUid(String uid);

    String getUid();

    int getVersion();

    void setVersion(int version);

    Object getEntityPropertyValue(String entityFieldName);

    void setEntityPropertyValue(String entityFieldName, Object value);

    void save();

    void setDisplay(String display);

    String getDisplay();

    void insert();

    void update();

    void delete();

    Class<?> getPropertyClass(String entityFieldName);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    String serialize();

    boolean deserialize(String serialized);

    boolean getIsDirty();
    void setDirty();
    void setClean();

    Date getCreated();
    void setCreated(Date created);

    Date getUpdated();
    void setUpdated(Date updated);

    IEntity clone();

    List<ValidationItem> validate();

    List<ValidationItem> warnings();

    boolean getSuppressUpdate();

    void setSuppressUpdate(boolean suppress);

    boolean isEmpty();
}

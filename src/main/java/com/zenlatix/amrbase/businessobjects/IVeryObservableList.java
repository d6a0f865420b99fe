/*
 * A List of IEntity elements that also accepts and removes IListChangedListener callbacks.
 */
package com.zenlatix.amrbase.businessobjects;

import java.util.List;

public interface IVeryObservableList<T extends IEntity> extends List<T> {
    void addListener(IListChangedListener listChangedListener);

    void removeListener(IListChangedListener listChangedListener);
}

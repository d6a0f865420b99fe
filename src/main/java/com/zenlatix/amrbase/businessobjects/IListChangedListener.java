/*
 * Callback that receives a ListChangedEvent naming a list and its source.
 */
package com.zenlatix.amrbase.businessobjects;

public interface IListChangedListener {
    void listChanged(ListChangedEvent event);
}

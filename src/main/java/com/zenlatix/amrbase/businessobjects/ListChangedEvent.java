/*
 * Holder pairing a list name with the observable list it came from, as passed to
 * IListChangedListener.listChanged. Both values are set by the constructor and can be replaced
 * through the setters.
 */
package com.zenlatix.amrbase.businessobjects;

public class ListChangedEvent {

    private String listName;

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public IVeryObservableList<?> getSourceList() {
        return sourceList;
    }

    public void setSourceList(IVeryObservableList<?> sourceList) {
        this.sourceList = sourceList;
    }

    private IVeryObservableList<?> sourceList;

    public ListChangedEvent(String listName, IVeryObservableList<?> sourceList) {
        this.listName = listName;
        this.sourceList = sourceList;
    }
}

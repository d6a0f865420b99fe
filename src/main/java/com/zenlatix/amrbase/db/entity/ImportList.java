/*
 * Collects ListItem objects of one item type, with an optional signature, for an import; the item
 * list belongs to the instance and is never replaced.
 */
package com.zenlatix.amrbase.db.entity;

import com.zenlatix.amrbase.businessobjects.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ImportList {
    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public List<ListItem> getListItems() {
        return listItems;
    }

    /**
     * Copies the items into the existing list, so later changes to the argument do not affect it.
     * Passing this object's own list clears it first and leaves it empty.
     */
    public void setListItems(List<ListItem> listItems) {
        this.listItems.clear();
        this.listItems.addAll(listItems);
    }

    private String itemType = "";
    private final List<ListItem> listItems = new ArrayList<>();

    public ImportList() {
    }

    public ImportList(String itemType) {
        this.itemType = itemType;
    }

    public ImportList(String itemType, String signature) {
        this.itemType = itemType;
        this.signature = signature;
    }

    public void add(ListItem listItem) {
        listItems.add(listItem);
    }

    /**
     * Removes by position; remove(ListItem) below removes the first equal item and does nothing if
     * none matches.
     */
    public void remove(int index) {
        listItems.remove(index);
    }

    public void remove(ListItem item) {
        listItems.remove(item);
    }
}

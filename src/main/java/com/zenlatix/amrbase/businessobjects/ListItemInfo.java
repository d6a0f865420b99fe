/*
 * Registration record for one pick list: its type, item class, label resource, raw resource and an
 * update-suppression flag. Items come from ListItem.getByType for the type, and the signature is
 * kept in UserData under "<type>_Signature". convertToImportEntity yields an ImportList for the
 * same type.
 */
package com.zenlatix.amrbase.businessobjects;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zenlatix.amrbase.utility.Cache;

import java.util.List;

public class ListItemInfo  {
    private final MutableLiveData<List<ListItem>> liveItems = new MutableLiveData<>();

    private Class<?> listItemClass;

    public boolean isSupressUpdate() {
        return suppressUpdate;
    }

    public void setSupressUpdate(boolean suppressUpdate) {
        this.suppressUpdate = suppressUpdate;
    }

    private boolean suppressUpdate;

    public Class<?> getListItemClass() {
        return listItemClass;
    }

    public void setListItemClass(Class<?> listItemClass) {
        this.listItemClass = listItemClass;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private String type;

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    private int label;

    public int getRawResource() {
        return rawResource;
    }

    public void setRawResource(int rawResource) {
        this.rawResource = rawResource;
    }

    private int rawResource;

    public List<ListItem> getItems() {
        return ListItem.getByType(type);
    }

    public String getSignature() {
        return UserData.getThing(type+"_Signature");
    }

    public void setSignature(String signature) {
        UserData.setThing(type+"_Signature", signature);
    }

    /**
     * Loads once. Later calls return the same LiveData without reloading, and the first call must
     * run on the main thread because setValue requires it.
     */
    public LiveData<List<ListItem>> getItemsLive() {
        if (liveItems.getValue() == null) {
            liveItems.setValue(getItems());
        }
        return liveItems;
    }

    public ListItemInfo(Class<?> listItemClass, String type, int label, int rawResource, boolean suppressUpdate) {
        this.listItemClass = listItemClass;
        this.type = type;
        this.label = label;
        this.rawResource = rawResource;
        this.suppressUpdate = suppressUpdate;
    }

    public ListItemInfo(String type, int label, int rawResource) {
        this(ListItem.class, type, label, rawResource, false);
    }

    /**
     * Always builds an ImportList for this type, whatever listItemClass holds.
     */
    public ImportEntity convertToImportEntity() {
        return new ImportList(this.getType());
    }

    @Override
    public String toString(){
        return Cache.getString(label);
    }
}

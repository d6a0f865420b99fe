/*
 * Describes a list type for the list-item framework and turns it into an import entity named by
 * that type.
 */
package com.zenlatix.ghlskippers.businessobjects;

import com.zenlatix.amrbase.businessobjects.ImportEntity;
import com.zenlatix.amrbase.businessobjects.ImportList;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.ListItemInfo;

public class GhlListItemInfo extends ListItemInfo {
    /**
     * Defaults the entity class to ListItem and marks the list as not stand-alone.
     */
    public GhlListItemInfo(String type, int display, int resource) {
        this(ListItem.class, type, display, resource, false);
    }

    public GhlListItemInfo(Class<?> entityClass, String type, int display, int resource, boolean isStandAloneList) {
        super(entityClass, type, display, resource, isStandAloneList);

    }

    @Override
    public ImportEntity convertToImportEntity(){
        // The import entity is built from the type string alone; display and resource are not
        // passed on.
        return new ImportList(this.getType());
    }
}

/*
 * A stateless helper whose one static method is called without an instance.
 */
package com.zenlatix.ghlskippers.db;

import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.ghlskippers.db.entity.ListItem;

import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    /** Converts imported entities into database list items
     */
    public static List<ListItem> generateLists( List<? extends IEntity> oldListItems) {
        // Each copy is made by a serialize and deserialize round trip, so only what those methods
        // carry over survives; an empty input gives an empty list.
        List<ListItem> newListItems = new ArrayList<>(oldListItems.size());
        for (IEntity oldListItem : oldListItems) {
            ListItem newListItem = new ListItem();
            newListItem.deserialize(oldListItem.serialize());

            newListItems.add(newListItem);
        }
        return newListItems;
    }
}

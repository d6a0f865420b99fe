/*
 * Concrete ImportEntity whose XML holds a list of ListItem elements. recacheList drops the cached
 * lists for its type and reloads them through ListItem.getByType.
 */
package com.zenlatix.amrbase.businessobjects;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ImportList extends ImportEntity {

    @Override
    public List<? extends IEntity> getListItems() {
        return listItems;
    }

    @Override
    public void setListItems(List<IEntity> value) {
        // Each element must be a ListItem. The cast selects add(ListItem) below rather than the
        // inherited add(IEntity), which would throw.
        getListItems().clear();
        for (IEntity item : value) {
            add((ListItem) item);
        }
    }

    @ElementList(required = false)
    private final ArrayList<ListItem> listItems = new ArrayList<ListItem>();

    public void add(ListItem item) {
        listItems.add(item);
    }

    public void remove(int index) {
        listItems.remove(index);
    }
    public void remove(ListItem item) {
        listItems.remove(item);
    }

    public ImportList(String itemType) {
        super(ListItem.class, itemType);
    }

    @Override
    public void recacheList() {
        // Removal comes first so the following getByType misses the cache and reloads from
        // storage, storing the fresh list again.
        ListItem.removeFromCache(getItemType());
        ListItem.getByType(getItemType());
    }
}

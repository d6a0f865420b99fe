/*
 * Entity for one entry of a named pick list, with an optional parent uid that ties entries into
 * cascading lists. Lists are loaded through ImportList, cached per "type|parentUid" key, and
 * looked up by uid or display text. insert, update and delete throw because entries only come from
 * files or raw resources. Equality of order is by display text.
 */
package com.zenlatix.amrbase.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.utility.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class ListItem extends Entity {

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        // Any type change marks the item dirty, including the type stamping that getByType applies
        // after loading.
        setDirty();
    }

    @Attribute(required = false)
    private String type;

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
        setDirty();
    }

    @Attribute(required = false)
    private String parentUid = "";

    public ListItem() {

    }

    public ListItem(String uid) {
        this("", "", uid);
    }

    public ListItem(String type, String display) {
        this(type, display, null);
    }

    public ListItem(String type, String display, String uid) {
        this(type, display, uid, null);
    }

    /**
     * Null arguments are skipped, leaving the defaults; non-null ones go through the setters and
     * so mark the item dirty.
     */
    public ListItem(String type, String display, String uid, String parentUid) {
        this();
        setDisplay(display);
        if (uid != null) {
            setUid(uid);
        }
        if (parentUid != null) {
            setParentUid(parentUid);
        }
        if (type != null) {
            setType(type);
        }
    }

    /**
     * Searches every registered list type in order, loading each through getByType, and returns
     * the first item whose uid matches exactly; it returns null when none does.
     */
    public static ListItem get(String uid) {
        for (ListItemInfo itemInfo : BaseApplication.getInstance().getItemInfos()) {
            String itemType = itemInfo.getType();
            List<ListItem> list = getByType(itemType);
            for (IEntity item : list) {
                if (uid.equals(item.getUid())) {
                    return (ListItem) item;
                }
            }
        }
        return null;
    }

    /**
     * ListItems are read-only; they are loaded from files or raw resources.
     */
    @Override
    public void insert() {
        throw new UnsupportedOperationException();
    }

    /**
     * ListItems are read-only; they are loaded from files or raw resources.
     */
    @Override
    public void update() {
        throw new UnsupportedOperationException();
    }

    /**
     * ListItems are read-only; they are loaded from files or raw resources.
     */
    @Override
    public void delete() {
        throw new UnsupportedOperationException();
    }

    public static ListItem get(String itemType, UUID uid) {
        return get(itemType, uid.toString());
    }

    /**
     * Unlike get(uid), this match ignores case, and it can return the "-Select-" placeholder only
     * for a filtered list.
     */
    public static ListItem get(String itemType, String uid) {

        List<ListItem> items = getByType(itemType);
        for (ListItem item : items) {
            if (item.getUid().equalsIgnoreCase(uid)) {
                return item;
            }
        }
        return null;
    }

    public static String getDisplay(String itemType, String uid) {
        ListItem item = get(itemType, uid);
        // Missing items yield an empty string rather than null.
        return item != null ? item.getDisplay() : "";
    }

    public static void removeFromCache(String itemType) {
        // Removes every cache key beginning with the type, which covers each parent-filtered
        // variant "type|parent".
        Cache.removeCacheItemStartingWith(itemType);
    }

    public static List<ListItem> getByType(String itemType) {
        return getByType(itemType, "", true);
    }

    public static List<ListItem> getByType(String type, UUID parentUid, boolean parentIncludeNone) {
        return getByType(type, parentUid.toString(), parentIncludeNone);
    }

    @SuppressWarnings("unchecked")
    public static List<ListItem> getByType(String type, String parentUid, boolean parentIncludeNone) {

        // Example: type "Colors" with parent "" gives key "Colors|"; with parent "abc" it gives
        // "Colors|abc".
        String cacheKey = String.format("%s|%s", type, parentUid);
        List<ListItem> result = null;
        try {
            result = (List<ListItem>) Cache.getCacheItem(cacheKey);
        } catch (Exception e) {
            Log.e("ListItem", "getByType", e);
        }

        // An empty cached list counts as a miss, so empty lists are reloaded on every call.
        if (result == null || result.size() == 0) {
            result = new ArrayList<>();
            // The placeholder with empty uid leads only the parent-filtered result, because the
            // unfiltered branch replaces result with the loaded list.
            result.add(new ListItem(type, "-Select-", ""));
            ImportList list = new ImportList(type);
            list.load();
            if (parentUid != null && parentUid.length() > 0) {
                for (IEntity item : list.getListItems()) {
                    if (item instanceof ListItem) {
                        ListItem listItem = (ListItem) item;
                        // Items keep their parent when it matches exactly, and items with no
                        // parent are also kept when parentIncludeNone is true.
                        if (listItem.getParentUid().equals(parentUid)
                                || (parentIncludeNone && listItem.getParentUid().length() == 0)) {
                            result.add(listItem);
                        }
                    }
                }
            } else {
                result = (ArrayList<ListItem>) list.getListItems();
            }
            // Stamps the requested type on every loaded item. Filtered results share these item
            // objects, so they see the type too.
            for (IEntity listItem : list.getListItems()) {
                ((ListItem) listItem).setType(type);
            }
            // The stored list is the same object later callers receive, so changes made by a
            // caller are visible to others until the key is removed.
            Cache.setCacheItem(cacheKey, result);
        }
        return result;
    }

    @Override
    public String toString() {
        return getDisplay();
    }

    /**
     * Uses the unfiltered list and returns the first exact, case-sensitive display match, or null.
     */
    public static IEntity getByTypeAndDisplay(String itemType, String display) {
        List<ListItem> list = ListItem.getByType(itemType);
        for (IEntity listItem : list) {
            if (listItem.getDisplay().equals(display)) {
                return listItem;
            }
        }
        return null;
    }

    @Override
    public ListItem clone() {
        // The copy is made by a serialize and deserialize round trip, so it carries only what
        // serialization writes.
        ListItem result = new ListItem();
        result.deserialize(serialize());
        return result;
    }

    @Override
    public int compareTo(IEntity other) {
        // Natural String ordering of display texts, so it is case-sensitive.
        return this.getDisplay().compareTo(other.getDisplay());
    }
}

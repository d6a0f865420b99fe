package com.zenlatix.ghlskippers.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One item of a reference list. A uid may stand in several lists (a species is in the species,
 * bait and target lists), so the key is the list type with the uid. It reads the XML of the
 * imported list items (DataGenerator).
 */
@Entity(tableName = "list_item", primaryKeys = {"type", "uid"})
@Root(name = "listItem", strict = false)
public class ListItem extends BaseEntity {
    @NonNull
    @Attribute(required = false)
    private String uid = "";

    @ColumnInfo(name = "parent_uid")
    @Attribute(required = false)
    private String parentUid = "";

    @NonNull
    @Attribute(required = false)
    private String type = "";

    @Attribute(required = false)
    private String display;

    /** The name column that ListItemDao's name queries select. */
    public String single;

    public ListItem() {
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    public void setUid(@NonNull String uid) {
        this.uid = uid;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }
}

/*
 * Stores a string key and value attached to an entity's uid and persists them through
 * EntityAttributeDataSource. save writes only when the owning entity exists in EntityDataSource,
 * and it updates or inserts depending on whether the uid and key pair is already stored. The
 * static find helpers search an in-memory list, ignoring case on both uid and key, and turn the
 * value into a string, boolean, int, long or Date, with a default when it is absent. Equality and
 * hashing use the uid and key ignoring case, so the value plays no part.
 */
package com.zenlatix.amrbase.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.data.EntityAttributeDataSource;
import com.zenlatix.amrbase.data.EntityDataSource;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EntityAttribute {

    private String entityUid;
    private String key;
    private String value;

    public String getEntityUid() {
        return entityUid;
    }

    public void setEntityUid(String entityUid) {
        this.entityUid = entityUid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString(){
        return getValue();
    }

    public void insert(){
        EntityAttributeDataSource.insert(this);
    }

    public void update(){
        EntityAttributeDataSource.update(this);
    }

    public void delete(){
        EntityAttributeDataSource.delete(this);
    }

    /**
     * If the owning entity is not stored, the call returns without writing anything and without
     * any error.
     */
    public void save(){

        if(EntityDataSource.exists(this.entityUid)){
            if(EntityAttributeDataSource.exists(getEntityUid(), getKey())){
                update();
            }
            else
            {
                insert();
            }
        }
    }

    /**
     * Returns the first attribute whose entity uid and key both match ignoring case, or null when
     * none does.
     */
    public static EntityAttribute find(List<EntityAttribute> attributes, String entityUid, String key){

        for(EntityAttribute attribute : attributes){
            if(attribute.getEntityUid().equalsIgnoreCase(entityUid) &&
                    attribute.getKey().equalsIgnoreCase(key))
                return attribute;
        }

        return null;
    }

    /**
     * Gives the stored value, or an empty string when no attribute matches.
     */
    public static String findString(List<EntityAttribute> attributes, String entityUid, String key){
        EntityAttribute attribute = find(attributes, entityUid, key);

        if(attribute == null)
            return "";
        else
            return attribute.getValue();
    }

    public static boolean findBoolean(List<EntityAttribute> attributes, String entityUid, String key){
        EntityAttribute attribute = find(attributes, entityUid, key);

        // Only the exact lowercase text "true" counts, so "TRUE" or "1" gives false.
        return attribute != null && attribute.getValue().equals("true");
    }

    public static int findInt(List<EntityAttribute> attributes, String entityUid, String key){
        EntityAttribute attribute = find(attributes, entityUid, key);

        // A missing attribute or an empty value gives 0. Text that is not a number makes parseInt
        // throw NumberFormatException to the caller.
        if (attribute == null || attribute.getValue().length() == 0)
            return 0;
        else
            return Integer.parseInt(attribute.getValue());
    }

    public static long findLong(List<EntityAttribute> attributes, String entityUid, String key){
        EntityAttribute attribute = find(attributes, entityUid, key);

        if (attribute == null || attribute.getValue().length() == 0)
            return 0;
        else
            return Long.parseLong(attribute.getValue());
    }

    /**
     * The value is read as milliseconds since the epoch, so "86400000" gives one day after it. A
     * value that is missing, zero or negative gives null.
     */
    public static Date findDate(List<EntityAttribute> attributes, String entityUid, String key){

        long ts = findLong(attributes, entityUid, key);

        if(ts > 0)
            return new Date(ts);
        else
            return null;
    }

    /**
     * Matches on entity uid only and ignores the key, so the index is that of the first attribute
     * belonging to that entity.
     */
    public static int positionByUid(List<EntityAttribute> attributes, String entityUid){
        int position = -1;

        for(int i = 0; i < attributes.size(); i++){
            EntityAttribute attribute = attributes.get(i);

            if(attribute.getEntityUid().equalsIgnoreCase(entityUid)){
                position = i;
                break;
            }
        }

        return position;

    }

    public static int positionByUid(EntityAttribute[] attributes, String entityUid){
        int position = -1;

        for(int i = 0; i < attributes.length; i++){
            EntityAttribute attribute = attributes[i];

            if(attribute.getEntityUid().equalsIgnoreCase(entityUid)){
                position = i;
                break;
            }
        }

        return position;

    }

    /**
     * Removes just the first attribute of that entity. The caller's list is changed in place and
     * then returned.
     */
    public static List<EntityAttribute> removeFromList(List<EntityAttribute> list, String uid){

        int position = positionByUid(list, uid);

        if(position >= 0)
            list.remove(position);

        Log.d(EntityAttribute.class.toString(),"Removed: " +  position + ", PostSize: " + list.size());

        return list;
    }

    public EntityAttribute(){
    }

    public EntityAttribute(String entityUid, String key, String value){

        this.entityUid = entityUid;
        this.key = key;
        this.value = value;
    }

    public boolean equals(Object other){

        return getClass().equals(other.getClass()) && this.getEntityUid().equalsIgnoreCase(((EntityAttribute)other).getEntityUid()) && this.getKey().equalsIgnoreCase(((EntityAttribute)other).getKey());
    }

    @Override
    public int hashCode() {
        // Follows equals: entity uid and key, ignoring case.
        return (getEntityUid() + "/" + getKey()).toLowerCase(Locale.ROOT).hashCode();
    }

    public boolean isEmpty(){
        return true;
    }

}

/*
 * Holds the result of processing an email as an XML-mapped entity: a subject, a body, a success
 * flag and three numeric identifiers that are stored as strings but read back as ints. Each setter
 * keeps the old value, stores the new one and fires a property change under the field's name.
 * Static helpers fetch instances from EntityDataSource by uid or by class name, and clone builds a
 * copy through a serialize and deserialize round trip.
 */
package com.zenlatix.ghlskippers.businessobjects;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.data.EntityDataSource;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root element name is fixed here, and strict=false lets Simple XML ignore elements in the
 * input that have no matching field.
 */
@Root(name = "EmailProcessingResponse", strict = false)
public class EmailProcessingResponse extends Entity implements IListChangedListener {
    @Element
    private String Subject = "";
    public String getSubject() {
        return Subject;
    }
    public void setSubject(String value) {
        String oldValue = Subject;
        Subject = value;
        firePropertyChange("Subject", oldValue, value);
    }
    @Element
    private String Body = "";
    public String getBody() {
        return Body;
    }
    public void setBody(String value) {
        String oldValue = Body;
        Body = value;
        firePropertyChange("Body", oldValue, value);
    }
    @Element
    private boolean IsSuccessful = true;
    public boolean getIsSuccessful() {
        return IsSuccessful;
    }
    public void setIsSuccessful(boolean value) {
        boolean oldValue = IsSuccessful;
        IsSuccessful = value;
        firePropertyChange("IsSuccessful", oldValue, value);
    }
    /**
     * Kept as a String and written as a CDATA block (data=true), so whatever text arrives in the
     * XML is stored unchanged and only converted when read.
     */
    @Element(data = true)
    private String HailNumber = "";
    /**
     * Parses the stored text on every call and maps any failure to 0: "42" gives 42, while "" or
     * "abc" give 0.
     */
    public int getHailNumber() {
        int val;
        try{
            val = Integer.parseInt(HailNumber);
        } catch (Exception ex) {
            val = 0;
        }
        return val;
    }
    public void setHailNumber(int value) {
        int oldValue = getHailNumber();
        HailNumber = "" + value;
        firePropertyChange("HailNumber", oldValue, HailNumber);
    }
    @Element(data = true)
    private String HailNumberCombo = "";
    public int getHailNumberCombo() {
        int val;
        try{
            val = Integer.parseInt(HailNumberCombo);
        } catch (Exception ex) {
            val = 0;
        }
        return val;
    }
    /**
     * Unlike setHailNumber this takes a String; "" + value turns null into the text "null", which
     * the getter then reads as 0.
     */
    public void setHailNumberCombo(String value) {
        int oldValue = getHailNumberCombo();
        HailNumberCombo = "" + value;
        firePropertyChange("HailNumberCombo", oldValue, HailNumberCombo);
    }

    @Element(data = true)
    private String TripNumber = "";
    /**
     * Same rule as getHailNumber: "17" gives 17, and empty or non-numeric text gives 0.
     */
    public int getTripNumber() {
        int val;
        try{
            val = Integer.parseInt(TripNumber);
        } catch (Exception ex) {
            val = 0;
        }
        return val;
    }

    public void setTripNumber(int value) {
        int oldValue = getTripNumber();
        TripNumber = "" + value;
        firePropertyChange("TripNumber", oldValue, TripNumber);
    }

    @Override
    public void setClean() {
        super.setClean();
    }

    @Override
    public boolean getIsDirty() {
        return super.getIsDirty();
    }

    @Override
    public List<ValidationItem> validate() {
        // No rules apply to this entity, so each call returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public EmailProcessingResponse clone() {
        // The copy gets its field values from the serialized form, so only fields that take part
        // in serialization are carried over.
        EmailProcessingResponse copy = new EmailProcessingResponse();
        copy.deserialize(this.serialize());
        return copy;
    }

    public static EmailProcessingResponse get(String uid) {
        // The data source result is cast, so a uid belonging to another entity type causes a
        // ClassCastException here.
        return (EmailProcessingResponse)EntityDataSource.get(uid);
    }

    public static List<EmailProcessingResponse> getAll(){
        // Defaults to refreshing the cache before reading.
        return getAll(true);
    }

    public static List<EmailProcessingResponse> getAll(boolean refreshCache)
    {
        // Entities are looked up by the fully qualified class name, and the loop casts each one
        // while keeping the order the data source returned.
        List<IEntity> entities = EntityDataSource.getAll(EmailProcessingResponse.class.getName(), refreshCache);

        List<EmailProcessingResponse> responses = new ArrayList<EmailProcessingResponse>();
        for(IEntity entity : entities){
            responses.add((EmailProcessingResponse)entity);
        }

        return responses;
    }

    @Override
    public int compareTo(IEntity another) {
        EmailProcessingResponse data = (EmailProcessingResponse) another;
        // Orders responses by subject using String.compareTo, which is lexicographic and
        // case-sensitive, so "Zeta" sorts before "alpha".
        return this.getSubject().compareTo(data.getSubject());
    }

    @Override
    public void listChanged(ListChangedEvent event) {
        //If the list has changed then the entity has changed.
        firePropertyChange(event.getListName(), null, event.getSourceList());
    }
}

/*
 * Records a piece of lost or recovered gear with its type, estimated amount, comments, lost and
 * landed flags, a position and an event date, all mapped to XML attributes. Setters for fields
 * shown in the display capture the old display, store the value and fire both the field event and
 * a Display event. The latitude and longitude setters fire an EventLocation event instead.
 * validate takes its group label from the caller. copyFrom overwrites every field directly and
 * then fires a single change event.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.LocationUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class GhostGear extends Entity implements IListChangedListener {
    @Attribute
    private String amount = "";
    public String getAmount() {
        return amount;
    }
    public void setAmount(String value) {
        String oldValue = amount;
        String oldSummary = getDisplay();
        amount = value;
        if (amount != oldValue)
            setDisplay("");
        firePropertyChange("Amount", oldValue, amount);
        firePropertyChange("Display", oldSummary, getDisplay());
    }

    @Attribute
    private String comments = "";
    public String getComments() {
        return comments;
    }
    public void setComments(String value) {
        String oldValue = comments;
        comments = value;
        firePropertyChange("Comments", oldValue, comments);
    }

    @Attribute
    private String gearType = "";
    public String getGearType() {
        return gearType;
    }
    public void setGearType(String value) {
        String oldValue = gearType;
        String oldSummary = getDisplay();
        gearType = value;
        if (!gearType.equals(oldValue))
            setDisplay("");
        firePropertyChange("GearType", oldValue, gearType);
        firePropertyChange("Display", oldSummary, getDisplay());
    }

    @Attribute
    private boolean lost = true;
    public boolean getLost() {
        return lost;
    }
    public void setLost(boolean value) {
        boolean oldValue = lost;
        String oldSummary = getDisplay();
        lost = value;
        if (lost != oldValue)
            setDisplay("");
        firePropertyChange("Lost", oldValue, lost);
        firePropertyChange("Display", oldSummary, getDisplay());
    }

    @Attribute
    private boolean landed = false;
    public boolean getLanded() {
        return landed;
    }
    public void setLanded(boolean value) {
        boolean oldValue = landed;
        String oldSummary = getDisplay();
        landed = value;
        if (landed != oldValue)
            setDisplay("");
        firePropertyChange("Landed", oldValue, landed);
        firePropertyChange("Display", oldSummary, getDisplay());
    }

    @Attribute
    private double locationLat = 0;
    public double getLocationLat() { return locationLat; }
    public void setLocationLat(double value) {
        double oldValue = locationLat;
        // The formatted location is captured before the change so the EventLocation event carries
        // both old and new text.
        String oldEventLocation = getEventLocation();
        locationLat = value;
        firePropertyChange("LocationLat", oldValue, locationLat);
        firePropertyChange("EventLocation", oldEventLocation, getEventLocation());
    }

    @Attribute
    private double locationLong = 0;
    public double getLocationLong() {
        return locationLong;
    }
    public void setLocationLong(double value) {
        double oldValue = locationLong;
        String oldEventLocation = getEventLocation();
        locationLong = value;
        firePropertyChange("LocationLong", oldValue, locationLong);
        firePropertyChange("EventLocation", oldEventLocation, getEventLocation());
    }

    /**
     * Returns "" only when both coordinates are exactly 0; lat 0 with long -66.5 is still
     * formatted, as degrees and minutes, latitude first.
     */
    public String getEventLocation(){
        if (locationLat != 0 || locationLong != 0) {
            return LocationUtility.formatDegreesMinutes(locationLat) + ", " + LocationUtility.formatDegreesMinutes(locationLong);
        }else{
            return "";
        }
    }

    @Attribute
    private Date eventDate = new Date();
    public Date getEventDate() {
        return eventDate;
    }
    public void setEventDate(Date value) {
        Date oldValue = eventDate;
        String oldSummary = getDisplay();
        eventDate = value;
        if (eventDate != oldValue)
            setDisplay("");
        firePropertyChange("EventDate", oldValue, eventDate);
        firePropertyChange("Display", oldSummary, getDisplay());
    }


    /**
     * Optional "display" attribute rebuilt on each call: "Net" and "3" give "Net - 3", and an
     * empty type with amount "3" gives " - 3".
     */
    @Override
    @Attribute (name="display", required=false)
    public String getDisplay(){
        String display = "";
        if (getGearType().length() > 0)
            display += getGearType();
        if (getAmount().length() > 0)
            display += " - " + getAmount();
        return display;
    }

    @Override
    public void setClean() {
        super.setClean();
    }

    @Override
    public boolean getIsDirty() {
        return super.getIsDirty();
    }

    public GhostGear(){
    }

    /**
     * Sets only the position directly; the other fields keep their defaults, including an event
     * date of the construction time.
     */
    public GhostGear(double locationLat, double locationLong){
        this.locationLat = locationLat;
        this.locationLong = locationLong;
    }

    /**
     * Checks are independent, so one record can produce several items, all tagged with the
     * caller's group.
     */
    public List<ValidationItem> validate(String group) {
        List<ValidationItem> states = new ArrayList<ValidationItem>();
        try{
            if (getGearType().length() == 0){
                states.add(new ValidationItem(this, "Gear", "LostGear - No gear type selected", group));
            }
            // Choosing "Other" (exact, case-sensitive match) makes comments mandatory.
            if (getGearType().equals("Other") && getComments().length() == 0){
                states.add(new ValidationItem(this, "Comments", "LostGear - Other gear selected, please specify in comments", group));
            }
            if (getAmount().length() == 0){
                states.add(new ValidationItem(this, "Gear", "LostGear - Estimated amount", group));
            }
            // A null date or the epoch-zero date both count as a missing event date.
            if (getEventDate() == null || getEventDate().equals(new Date(0))) {
                states.add(new ValidationItem(this, "EventDate", "LostGear - Event Date is required", group));
            }
        }catch(Exception ex){
            //Log exception.
            Log.e ("Trip", "Validate", ex);
        }
        return states;
    }

    @Override
    public GhostGear clone() {
        GhostGear copy = new GhostGear();
        copy.deserialize(this.serialize());
        return copy;
    }

    public GhostGear copyFrom(GhostGear source){
        // Fields are assigned without setters, so no per-field events fire and the display is not
        // reset during the copy.
        this.gearType = source.gearType;
        this.amount = source.amount;
        this.locationLat = source.locationLat;
        this.locationLong = source.locationLong;
        this.lost = source.lost;
        this.landed = source.landed;
        // The Date object itself is shared with the source, not copied.
        this.eventDate = source.eventDate;
        this.comments = source.comments;
        // setDirty marks the entity changed, and one Comments event with "~" as the old value is
        // then fired for the whole copy.
        setDirty();
        firePropertyChange("Comments", "~", comments);
        return this;
    }

    public static GhostGear get(String uid) {
        return (GhostGear)EntityDataSource.get(uid);
    }

    public static List<GhostGear> getAll() {

        // Defaults to refreshing the cache before reading.
        return getAll(true);

    }

    public static List<GhostGear> getAll(boolean refreshCache)
    {
        // Casts each entity found under the GhostGear class name and keeps the data source's
        // order.
        List<IEntity> entities = EntityDataSource.getAll(GhostGear.class.getName(), refreshCache);

        List<GhostGear> ghostGears = new ArrayList<GhostGear>();
        for(IEntity entity : entities){
            ghostGears.add((GhostGear) entity);
        }

        return ghostGears;

    }

    @Override
    public void listChanged(ListChangedEvent event) {
        //If the list has changed then the entity has changed.
        firePropertyChange(event.getListName(), null, event.getSourceList());
    }

}

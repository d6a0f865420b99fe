/*
 * Holds one fishing set and its haul for a trip: gear, buoys, dates, positions, depths and four
 * child lists (catches, tagged fish, target species, lost gear). Each list is built with this
 * object as its listener, so list edits come back through listChanged as property-change events.
 * Every setter fires a change for its own field and for any derived display value, and clears the
 * matching "calculated" flag when a date or coordinate changes. The object is saved and copied
 * through Simple XML. validate returns blocking errors and warnings returns softer notices; both
 * collect items from the children as well as from the set's own fields.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.businessobjects.VeryObservableList;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.LocationUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, Simple XML skips XML attributes and elements that have no matching
 * field instead of failing, so older or newer saved records still load.
 */
@Root(strict = false)
public class SetHaul extends Entity implements IListChangedListener {

    /**
     * Marks a set whose gear has not been chosen yet; validate reports "Gear Type is not set"
     * while gearID still equals this value.
     */
    private final char DEFAULT_GEAR_ID = '-';
    @Attribute
    private char gearID = '-';
    @Attribute(required = false)
    private String buoyNumber1 = "";
    @Attribute(required = false)
    private String buoyNumber2 = "";
    @Attribute
    private String catchAreaGmu = "";
    @Attribute(required = false)
    private String comments = "";
    /**
     * The epoch value stands for an unset date. updateHaulsByDate only numbers hauls whose start
     * is after the epoch, and validation checks dates through Utility.isSet.
     */
    @Attribute
    private Date setStartDate = new Date(0);
    @Attribute
    private Date haulStartDate = new Date(0);
    @Attribute
    private Date haulEndDate = new Date(0);
    @Attribute
    private int setNumber = 0;
    @Attribute
    private int haulNumber = 0;
    @Attribute
    private double numberOfGearSet = 0;
    @Attribute
    private double numberOfGearLost = 0;
    @Attribute
    private int depthStart = 0;
    @Attribute
    private int depthEnd = 0;
    @Attribute
    private int depthMin = 0;
    @Attribute
    private int depthMax = 0;
    /**
     * Longitudes are stored without a sign and negated when LatLng values are built below. A
     * coordinate of exactly 0 is treated as not entered, both by warnings and by the location
     * strings.
     */
    @Attribute
    private double setStartLat = 0;
    @Attribute
    private double setStartLong = 0;
    @Attribute
    private double setEndLat = 0;
    @Attribute
    private double setEndLong = 0;
    /**
     * These five flags mark a date or position as filled in by the app rather than typed by the
     * user. Each matching setter clears its flag whenever the stored value changes.
     */
    @Attribute
    private boolean isSetStartDateCalculated = false;
    @Attribute
    private boolean isHaulStartDateCalculated = false;
    @Attribute
    private boolean isHaulEndDateCalculated = false;
    @Attribute
    private boolean isSetStartLocationCalculated = false;
    @Attribute
    private boolean isSetEndLocationCalculated = false;
    @Attribute(required = false)
    private int iphcReasonCode = 0;
    /**
     * Each list is given a name and this entity as listener. The name becomes the property name of
     * the event that listChanged fires.
     */
    @ElementList(required = false)
    private VeryObservableList<Catch> catches = new VeryObservableList<Catch>("Catches", this);
    @ElementList(required = false)
    private VeryObservableList<TaggedFish> taggedFishes = new VeryObservableList<TaggedFish>("TaggedFishes", this);
    @ElementList(required = false)
    private VeryObservableList<TargetSpecies> targetSpecies = new VeryObservableList<TargetSpecies>("TargetSpecies", this);
    @ElementList(required = false)
    private VeryObservableList<GhostGear> ghostGears = new VeryObservableList<GhostGear>("GhostGears", this);

    public SetHaul() {
    }

    /**
     * The gear counts come in as ints and are stored widened to double. The four child lists keep
     * the empty instances created by their field initialisers. This constructor fires no change
     * events and leaves every calculated flag false.
     */
    public SetHaul(int setNumber, int haulNumber, String buoyNumber1, String buoyNumber2, char gearID,
                   int numberOfGearSet, int numberOfGearLost, String catchAreaGmu, Date setStartDate, Date haulStartDate,
                   Date haulEndDate, double setStartLat, double setStartLong, double setEndLat, double setEndLong,
                   int depthStart, int depthEnd, int depthMin, int depthMax) {
        this.setNumber = setNumber;
        this.haulNumber = haulNumber;
        this.buoyNumber1 = buoyNumber1;
        this.buoyNumber2 = buoyNumber2;
        this.gearID = gearID;
        this.numberOfGearSet = numberOfGearSet;
        this.numberOfGearLost = numberOfGearLost;
        this.catchAreaGmu = catchAreaGmu;
        this.setStartDate = setStartDate;
        this.haulStartDate = haulStartDate;
        this.haulEndDate = haulEndDate;
        this.setStartLat = setStartLat;
        this.setStartLong = setStartLong;
        this.setEndLat = setEndLat;
        this.setEndLong = setEndLong;
        this.depthStart = depthStart;
        this.depthEnd = depthEnd;
        this.depthMin = depthMin;
        this.depthMax = depthMax;
    }

    //region get/set
    public List<Catch> getCatches() {
        return catches;
    }

    public List<TaggedFish> getTaggedFishes() {
        return taggedFishes;
    }
    public List<TargetSpecies> getTargetSpecies() {
        return targetSpecies;
    }
    /**
     * Builds a fresh list, wired to this entity as listener, when the field is null. Callers
     * therefore always get a usable list.
     */
    public List<GhostGear> getGhostGears() {
        if(ghostGears == null){
            ghostGears = new VeryObservableList<GhostGear>("GhostGears", this);
        }
        return ghostGears;
    }

    /**
     * Scans every gear of the current trip, so if several gears share this ID the last one wins;
     * with ID 'H' the result is "H - " followed by that gear's type. Returns an empty string when
     * there is no current trip or no gear matches.
     */
    public String getGearShortName(){
        String shortName = "";
        Trip trip = MyApplication.getCurrentTrip();
        if(trip != null)
            for (Gear gear: MyApplication.getCurrentTrip().getGears()) {
                if(gear.getGearID() == getGearID()){
                    shortName = gear.getGearID() + " - " + gear.getGearType();
                }
            }
        return shortName;
    }
    public char getGearID() {
        return gearID;
    }
    public void setGearID(char gearID) {
        char oldValue = this.gearID;
        // The old short name has to be read before gearID changes, because it is derived from
        // gearID; reading it afterwards would send listeners two equal values.
        String oldName = getGearShortName();
        this.gearID = gearID;
        firePropertyChange("GearID", oldValue, gearID);
        firePropertyChange("GearShortName", oldName,  getGearShortName());
    }
    public String getCatchAreaGmu() {
        return catchAreaGmu;
    }
    public void setCatchAreaGmu(String catchAreaGmu) {
        String oldValue = this.catchAreaGmu;
        this.catchAreaGmu = catchAreaGmu;
        firePropertyChange("CatchAreaGmu", oldValue, catchAreaGmu);
    }
    public String getComments() {
        return comments;
    }
    public void setComments(String comments) {
        String oldValue = this.comments;
        this.comments = comments;
        firePropertyChange("Comments", oldValue, comments);
    }
    public int getSetNumber() {
        return setNumber;
    }
    public void setSetNumber(int setNumber) {
        int oldValue = this.setNumber;
        // The display label is captured before the number changes so the "Display" event carries
        // both the old and the new label.
        String oldDisplay = getDisplay();
        this.setNumber = setNumber;
        firePropertyChange("SetNumber", oldValue, setNumber);
        firePropertyChange("Display", oldDisplay, getDisplay());
    }
    public int getHaulNumber() {
        return haulNumber;
    }
    public void setHaulNumber(int haulNumber) {
        int oldValue = this.haulNumber;
        String oldDisplay = getDisplay();
        this.haulNumber = haulNumber;
        firePropertyChange("HaulNumber", oldValue, haulNumber);
        firePropertyChange("Display", oldDisplay, getDisplay());
    }
    public int getIphcReasonCode() {
        return iphcReasonCode;
    }
    public void setIphcReasonCode(int iphcReasonCode) {
        int oldValue = this.iphcReasonCode;
        this.iphcReasonCode = iphcReasonCode;
        firePropertyChange("IphcReasonCode", oldValue, iphcReasonCode);
    }
    public double getNumberOfGearSet() {
        return numberOfGearSet;
    }
    public void setNumberOfGearSet(double numberOfGearSet) {
        double oldValue = this.numberOfGearSet;
        this.numberOfGearSet = numberOfGearSet;
        firePropertyChange("NumberOfGearSet", oldValue, numberOfGearSet);
    }
    public double getNumberOfGearLost() {
        return numberOfGearLost;
    }
    public void setNumberOfGearLost(double numberOfGearLost) {
        double oldValue = this.numberOfGearLost;
        this.numberOfGearLost = numberOfGearLost;
        firePropertyChange("NumberOfGearLost", oldValue, numberOfGearLost);
    }
    /**
     * Joins whichever buoy numbers are non-empty: "A" and "B" give "A,B", only a second buoy "B"
     * gives "B", and two empty strings give "". A null buoy field would throw here, since length()
     * is called on both.
     */
    public String getBuoyNumbers() {
        String buoys = "";
        if(buoyNumber1.length() > 0 && buoyNumber2.length() > 0)
            return buoyNumber1 + "," + buoyNumber2;
        if(buoyNumber1.length() > 0)
            return buoys + buoyNumber1;
        if(buoyNumber2.length() > 0)
            return buoys + buoyNumber2;
        return buoys;
    }
    public String getBuoyNumber1() {
        return buoyNumber1;
    }
    public void setBuoyNumber1(String buoyNumber1) {
        String oldValue = this.buoyNumber1;
        this.buoyNumber1 = buoyNumber1;
        firePropertyChange("BuoyNumber1", oldValue, buoyNumber1);
        firePropertyChange("BuoyNumbers", "" + oldValue, getBuoyNumbers());
    }
    public String getBuoyNumber2() {
        return buoyNumber2;
    }
    public void setBuoyNumber2(String buoyNumber2) {
        String oldValue = this.buoyNumber2;
        this.buoyNumber2 = buoyNumber2;
        firePropertyChange("BuoyNumber2", oldValue, buoyNumber2);
        firePropertyChange("BuoyNumbers", "" + oldValue, getBuoyNumbers());
    }
    public int getDepthStart() {
        return depthStart;
    }
    public void setDepthStart(int depthStart) {
        int oldValue = this.depthStart;
        this.depthStart = depthStart;
        firePropertyChange("DepthStart", oldValue, depthStart);
    }
    public int getDepthEnd() {
        return depthEnd;
    }
    public void setDepthEnd(int depthEnd) {
        int oldValue = this.depthEnd;
        this.depthEnd = depthEnd;
        firePropertyChange("DepthEnd", oldValue, depthEnd);
    }
    public int getDepthMin() {
        return depthMin;
    }
    public void setDepthMin(int depthMin) {
        int oldValue = this.depthMin;
        this.depthMin = depthMin;
        firePropertyChange("DepthMin", oldValue, depthMin);
    }
    public int getDepthMax() {
        return depthMax;
    }
    public void setDepthMax(int depthMax) {
        int oldValue = this.depthMax;
        this.depthMax = depthMax;
        firePropertyChange("DepthMax", oldValue, depthMax);
    }
    /**
     * Returns an empty string only when both coordinates are zero. Otherwise each part goes
     * through LocationUtility.formatDegreesMinutes and the two are joined with ", ".
     */
    public String getSetStartLocation() {
        if(setStartLat == 0 && setStartLong == 0)
            return "";
        return LocationUtility.formatDegreesMinutes(setStartLat) + ", " + LocationUtility.formatDegreesMinutes(setStartLong);
    }
    /**
     * An empty or null string resets both coordinates to zero, which getSetStartLocation then
     * shows as "". Non-empty text leaves the coordinates alone and fires no event.
     */
    public void setSetStartLocation(String setStartLocation) {
        if(setStartLocation == null || setStartLocation.length() == 0){
            this.setStartLat = 0;
            this.setStartLong = 0;
        }
    }
    public String getSetEndLocation() {
        if(setEndLat == 0 && setEndLong == 0)
            return "";
        return LocationUtility.formatDegreesMinutes(setEndLat) + ", " + LocationUtility.formatDegreesMinutes(setEndLong);
    }
    public void setSetEndLocation(String setEndLocation) {
        if(setEndLocation == null || setEndLocation.length() == 0){
            this.setEndLat = 0;
            this.setEndLong = 0;
        }
    }
    /**
     * Longitude is stored as a positive number and negated for the map, so a stored 123.5 becomes
     * LatLng longitude -123.5.
     */
    public LatLng getSetStartLatLng(){
        return new LatLng(getSetStartLat(), getSetStartLong() * -1);
    }
    public LatLng getSetEndLatLng(){
        return new LatLng(getSetEndLat(), getSetEndLong() * -1);
    }
    /**
     * Takes the plain average of the two ends and divides the longitude sum by -2 to apply the
     * sign. Longitudes 123 and 124 give -123.5.
     */
    public LatLng getSetMidLatLng(){
        return new LatLng(
                (getSetStartLat() + getSetEndLat()) / 2.0,
                (getSetStartLong() + getSetEndLong()) / -2.0);
    }
    public double getSetStartLat() {
        return setStartLat;
    }
    public void setSetStartLat(double setStartLat) {
        double oldValue = this.setStartLat;
        // The formatted location is read before the coordinate changes so the paired
        // "SetStartLocation" event shows the real old text.
        String oldDisplay = getSetStartLocation();
        this.setStartLat = setStartLat;
        // Setting the same number again keeps the calculated flag. Any different number counts as
        // a user edit and clears the flag.
        if(oldValue != setStartLat)
            setIsSetStartLocationCalculated(false);
        firePropertyChange("SetStartLat", oldValue, this.setStartLat);
        firePropertyChange("SetStartLocation", oldDisplay, getSetStartLocation());
    }
    public double getSetStartLong() {
        return setStartLong;
    }
    public void setSetStartLong(double setStartLong) {
        double oldValue = this.setStartLong;
        String oldDisplay = getSetStartLocation();
        this.setStartLong = setStartLong;
        if(oldValue != setStartLong)
            setIsSetStartLocationCalculated(false);
        firePropertyChange("SetStartLong", oldValue, this.setStartLong);
        firePropertyChange("SetStartLocation", oldDisplay, getSetStartLocation());
    }
    public double getSetEndLat() {
        return setEndLat;
    }
    public void setSetEndLat(double setEndLat) {
        double oldValue = this.setEndLat;
        String oldDisplay = getSetEndLocation();
        this.setEndLat = setEndLat;
        if(oldValue != setEndLat)
            setIsSetEndLocationCalculated(false);
        firePropertyChange("SetEndLat", oldValue, this.setEndLat);
        firePropertyChange("SetEndLocation", oldDisplay, getSetEndLocation());
    }
    public double getSetEndLong() {
        return setEndLong;
    }
    public void setSetEndLong(double setEndLong) {
        double oldValue = this.setEndLong;
        String oldDisplay = getSetEndLocation();
        this.setEndLong = setEndLong;
        if(oldValue != setEndLong)
            setIsSetEndLocationCalculated(false);
        firePropertyChange("SetEndLong", oldValue, this.setEndLong);
        firePropertyChange("SetEndLocation", oldDisplay, getSetEndLocation());
    }
    public Date getSetStartDate() {
        return setStartDate;
    }
    public void setSetStartDate(Date setStartDate) {
        Date oldValue = this.setStartDate;
        this.setStartDate = setStartDate;
        // Dates are compared by reference here. Passing a different Date object clears the
        // calculated flag even if it holds the same instant.
        if(oldValue != setStartDate)
            setIsSetStartDateCalculated(false);
        firePropertyChange("SetStartDate", oldValue, this.setStartDate);
    }
    public Date getHaulStartDate() {
        return haulStartDate;
    }
    public void setHaulStartDate(Date haulStartDate) {
        Date oldValue = this.haulStartDate;
        this.haulStartDate = haulStartDate;
        if(oldValue != haulStartDate)
            setIsHaulStartDateCalculated(false);
        firePropertyChange("HaulStartDate", oldValue, this.haulStartDate);
    }
    public Date getHaulEndDate() {
        return haulEndDate;
    }
    public void setHaulEndDate(Date haulEndDate) {
        Date oldValue = this.haulEndDate;
        this.haulEndDate = haulEndDate;
        if(oldValue != haulEndDate)
            setIsHaulEndDateCalculated(false);
        firePropertyChange("HaulEndDate", oldValue, this.haulEndDate);
    }
    public boolean getIsSetStartLocationCalculated(){ return isSetStartLocationCalculated; }
    public void setIsSetStartLocationCalculated(boolean setStartLocationCalculated){
        boolean oldValue = this.isSetStartLocationCalculated;
        this.isSetStartLocationCalculated = setStartLocationCalculated;
        firePropertyChange("IsSetStartLocationCalculated", oldValue, setStartLocationCalculated);
    }
    public boolean getIsSetEndLocationCalculated(){ return isSetEndLocationCalculated; }
    public void setIsSetEndLocationCalculated(boolean setEndLocationCalculated){
        boolean oldValue = this.isSetEndLocationCalculated;
        this.isSetEndLocationCalculated = setEndLocationCalculated;
        firePropertyChange("IsSetEndLocationCalculated", oldValue, setEndLocationCalculated);
    }
    public boolean getIsSetStartDateCalculated(){ return isSetStartDateCalculated; }
    public void setIsSetStartDateCalculated(boolean isSetStartDateCalculated){
        boolean oldValue = this.isSetStartDateCalculated;
        this.isSetStartDateCalculated = isSetStartDateCalculated;
        firePropertyChange("IsSetStartDateCalculated", oldValue, isSetStartDateCalculated);
    }
    public boolean getIsHaulStartDateCalculated(){ return isHaulStartDateCalculated; }
    public void setIsHaulStartDateCalculated(boolean isHaulStartDateCalculated){
        boolean oldValue = this.isHaulStartDateCalculated;
        this.isHaulStartDateCalculated = isHaulStartDateCalculated;
        firePropertyChange("IsHaulStartDateCalculated", oldValue, isHaulStartDateCalculated);
    }
    public boolean getIsHaulEndDateCalculated(){ return isHaulEndDateCalculated; }
    public void setIsHaulEndDateCalculated(boolean isHaulEndDateCalculated){
        boolean oldValue = this.isHaulEndDateCalculated;
        this.isHaulEndDateCalculated = isHaulEndDateCalculated;
        firePropertyChange("IsHaulEndDateCalculated", oldValue, isHaulEndDateCalculated);
    }
    /**
     * Adds up the retained pieces of every catch and returns 0 when there are no catches.
     */
    public int getRetainedPieces() {
        int pieces = 0;
        for (Catch aCatch : getCatches()) {
            pieces += aCatch.getRetainedPieces();
        }
        return pieces;
    }
    //endregion

    @Override
    @Attribute(name = "display", required = false)
    public String getDisplay() {
        // Set 3 with haul 2 gives "Set 3 - Haul 2". A haul number of 0 or less leaves just "Set
        // 3". Because the getter is also an XML attribute, the label is written out when the
        // object is serialized.
        String friendlyName = "Set " + getSetNumber();
        if (getHaulNumber() > 0) {
            friendlyName += " - Haul " + getHaulNumber();
        }
        return friendlyName;
    }

    //region DirtyHandler
    @Override
    public void setClean() {
        // Each child list tracks its own dirty state, so cleaning the entity alone would leave
        // getIsDirty still true because of the lists.
        super.setClean();
        catches.setClean();
        taggedFishes.setClean();
        targetSpecies.setClean();
        ghostGears.setClean();
    }
    @Override
    public boolean getIsDirty() {
        // The entity counts as dirty when its own fields or any of the four child lists have
        // unsaved changes. Checks stop at the first dirty source.
        if (super.getIsDirty())
            return true;
        if (catches.getIsDirty())
            return true;
        if (taggedFishes.getIsDirty())
            return true;
        if (targetSpecies.getIsDirty())
            return true;
        if (ghostGears.getIsDirty())
            return true;
        return false;
    }
    //endregion

    //region Validation
    @Override
    public List<ValidationItem> validate() {
        // Child items come first, and the loop after them stamps this set's label on each one.
        // Items for the set's own fields are added afterwards with the label already given. Any
        // exception is logged, and whatever was gathered so far is still returned.
        List<ValidationItem> items = new ArrayList<>();
        try {
            String tabName = getDisplay();
            for (Catch _catch : catches) {
                items.addAll(_catch.validate(tabName));
            }
            for (TaggedFish fish : taggedFishes) {
                items.addAll(fish.validate(tabName));
            }
            for(TargetSpecies species : targetSpecies){
                items.addAll(species.validate(tabName));
            }
            for(GhostGear gear : ghostGears){
                items.addAll(gear.validate(tabName));
            }
            for (ValidationItem item : items)
                item.setTabName(tabName);
            if (setNumber <= 0)
                items.add(new ValidationItem(this, "SetNumber", "Set Number is missing", tabName));
            if(haulNumber <= 0)
                items.add(new ValidationItem(this, "HaulNumber", "Haul Number is missing", tabName));
            if (gearID == DEFAULT_GEAR_ID)
                items.add(new ValidationItem(this, "GearID", "Gear Type is not set", tabName));
            if (getNumberOfGearSet() == 0.0)
                items.add(new ValidationItem(this, "NumberOfGearSet", "# of Gear Set is missing", tabName));
            // Equal counts pass. Three lost out of two set would be reported.
            if (getNumberOfGearLost() > getNumberOfGearSet())
                items.add(new ValidationItem(this, "NumberOfGearLost",
                        "Number of Gear Lost should be less than Number of Gear Set", tabName));
            if (!Utility.isSet(setStartDate))
                items.add(new ValidationItem(this, "SetStartDate", "Set Start Date is missing", tabName));
            // Date.compareTo returns 1 only when this date is strictly later. Equal set and haul
            // start times pass, and the order is only checked when both dates are set.
            if(Utility.isSet(setStartDate) && Utility.isSet(haulStartDate) && setStartDate.compareTo(haulStartDate) == 1)
                items.add(new ValidationItem(this, "SetStartDate",
                "Set Start should be before Haul Start", tabName));
            if (!Utility.isSet(haulStartDate))
                items.add(new ValidationItem(this, "HaulStartDate", "Haul Start Date is missing", tabName));
            if(Utility.isSet(haulStartDate) && Utility.isSet(haulEndDate) && haulStartDate.compareTo(haulEndDate) == 1)
                items.add(new ValidationItem(this, "HaulStartDate",
                        "Haul Start should be before Haul End", tabName));
            if (depthMin > depthMax) {
                items.add(new ValidationItem(this, "DepthMin", "Min Depth should be less than Max Depth", tabName));
            }
            // Each depth limit is exclusive: 999 passes and 1000 is reported. Depth 0 passes here
            // and is only flagged later by warnings.
            if (depthStart >= 1000)
                items.add(new ValidationItem(this, "DepthStart", "Start Depth should be less than 1000", tabName));

            if (depthEnd >= 1000)
                items.add(new ValidationItem(this, "DepthEnd", "End Depth should be less than 1000", tabName));
            if (depthMin >= 1000)
                items.add(new ValidationItem(this, "DepthMin", "Min Depth should be less than 1000", tabName));

            if (depthMax >= 1000)
                items.add(new ValidationItem(this, "DepthMax", "Max Depth should be less than 1000", tabName));

            if (getCatchAreaGmu().length() == 0)
                items.add(new ValidationItem(this, "CatchAreaGmu", "Catch Area GMU is missing", tabName));

            // lost gear has to be described in the Lost Gear section
            if(numberOfGearLost > 0d && ghostGears.size() == 0)
                items.add(new ValidationItem(this, "NumberOfGearLost",
                        "Lost gear set but not described in Lost Gear section.", tabName));

        } catch (Exception e) {
            Log.e("Trip", "Validate", e);
        }
        return items;
    }

    @Override
    public List<ValidationItem> warnings() {
        // Warnings do not block anything. As in validate, an exception is logged and the items
        // gathered up to that point are returned.
        List<ValidationItem> items = new ArrayList<>();
        try {
            String tabName = getDisplay();
            for (Catch _catch : getCatches())
                items.addAll(_catch.warnings(tabName));

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getSingleton());
            // The preference defaults to true, so the missing-target-species warning only appears
            // when the user has explicitly turned that preference off.
            if (!prefs.getBoolean("hide_set_target_species", true) && getTargetSpecies().size() == 0)
                items.add(new ValidationItem(this, "TargetSpeciesUid", "Target Species is missing", tabName));

            if (getSetStartLat() == 0.0)
                items.add(new ValidationItem(this, "SetStartLat", "Set Start Latitude is missing", tabName));

            if (getSetStartLong() == 0.0)
                items.add(new ValidationItem(this, "SetStartLong", "Set Start Longitude is missing", tabName));

            if (getSetEndLat() == 0.0)
                items.add(new ValidationItem(this, "SetEndLat", "Set End Latitude is missing", tabName));

            if (getSetEndLong() == 0.0)
                items.add(new ValidationItem(this, "SetEndLong", "Set End Longitude is missing", tabName));

            if (!LocationUtility.isInZone(setStartLat, setStartLong))
                items.add(new ValidationItem(this, "SetStartLocation", "Set Start Location is out of range", tabName));

            if (!LocationUtility.isInZone(setEndLat, setEndLong))
                items.add(new ValidationItem(this, "SetEndLocation", "Set End Location is out of range", tabName));

            // The separation check uses a threshold of 4000, which the message reports as 4 km. It
            // also runs when either end is still at zero.
            if (LocationUtility.distanceBetween(setStartLat, setStartLong, setEndLat, setEndLong)  > 4000)
                items.add(new ValidationItem(this, "SetEndLocation", "Locations more than 4km apart", tabName));

            // This warning needs both haul dates to be unset. Having either one is enough to skip
            // it.
            if (!Utility.isSet(getHaulStartDate()) && !Utility.isSet(getHaulEndDate()))
                items.add(new ValidationItem(this, "HaulStartDate", "Haul Start or End Date is missing", tabName));

            if (getDepthStart() == 0)
                items.add(new ValidationItem(this, "DepthStart", "Depth Start is missing", tabName));

            if (getDepthEnd() == 0)
                items.add(new ValidationItem(this, "DepthEnd", "Depth End is missing", tabName));

            if (getDepthMin() == 0)
                items.add(new ValidationItem(this, "DepthMin", "Depth Min is missing", tabName));

            if (getDepthMax() == 0)
                items.add(new ValidationItem(this, "DepthMax", "Depth Max is missing", tabName));

            // One catch with a positive total weight or piece count is enough. A set with no
            // catches at all always gets the "Catch has not been entered" warning.
            boolean totalCatchesEntered = false;
            for (Catch _catch : catches) {
                if (_catch.totalWeight() > 0 || _catch.totalPieces() > 0) {
                    totalCatchesEntered = true;
                    break;
                }
            }
            if (!totalCatchesEntered)
                items.add(new ValidationItem(this, "Catch", "Catch has not been entered", tabName));

            // Skipped when any target species exists or the user is an at-sea observer. The break
            // limits it to one warning however many matching catches there are.
            if (getTargetSpecies().size() == 0 && !UserData.isAtSeaObserver()) {
                for (Catch _catch : getCatches()) {
                    // halibut species uid
                    if (_catch.getSpeciesUid().equals("87dc325d-a4a1-455f-8f29-0acf96939960") ) {
                        items.add(new ValidationItem(this, "TargetSpecies",
                                "When halibut is caught or targeted, record target species for each set", tabName));
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Trip", "Validate", e);
        }
        return items;
    }
    //endregion

    //region Clone
    @Override
    public SetHaul clone() {
        // Makes the copy by sending this object's serialized form into a new instance. Child lists
        // and every XML-mapped field are copied, and the new object's lists are bound to the new
        // instance.
        SetHaul newEntity = new SetHaul();
        newEntity.deserialize(serialize());
        return newEntity;
    }

    public static SetHaul get(String uid){ return (SetHaul)EntityDataSource.get(uid); }
    public static List<SetHaul> getAll() { return getAll(true); }

    /**
     * Each stored entity of this class name is cast to SetHaul. The deserialize flag is passed
     * straight to EntityDataSource.getAll.
     */
    public static List<SetHaul> getAll(boolean deserialize){
        List<IEntity> entities = EntityDataSource.getAll(SetHaul.class.getName(), deserialize);
        List<SetHaul> castedList = new ArrayList<>();
        for (IEntity entity : entities)
            castedList.add((SetHaul)entity);
        return castedList;
    }
    //endregion

    //region Catch Methods

    public void removeInvalidCatch(){
        // Catches are collected first and removed afterwards, because removing from the list while
        // looping over it would break the iteration. A catch is dropped when its species UID is
        // empty or its species cannot be found.
        List<Catch> bogusCatches = new ArrayList<>();
        for(Catch aCatch : getCatches()){
            if(aCatch.getSpeciesUid().length() == 0 || aCatch.getSpecies() == null)
                bogusCatches.add(aCatch);
        }
        getCatches().removeAll(bogusCatches);
    }

    public void removeEmptyCatches(boolean updateHaul) {

        // Invalid catches are removed first, so the emptiness test below only sees catches with a
        // known species.
        removeInvalidCatch();

        List<Catch> catchesToRemove = new ArrayList<Catch>();
        for (Catch _catch : getCatches()) {
            // A catch is empty only when all twelve retained and released counts and weights,
            // legal and sub-legal, are zero. One non-zero figure keeps it.
            if (_catch.getRetainedPieces() == 0 &&
                    _catch.getRetainedPiecesSubLegal() == 0 &&
                    _catch.getRetainedWeight() == 0 &&
                    _catch.getRetainedWeightSubLegal() == 0 &&
                    _catch.getRetainedBait() == 0 &&
                    _catch.getRetainedBaitSubLegal() == 0 &&
                    _catch.getReleasedPieces() == 0 &&
                    _catch.getReleasedPiecesSubLegal() == 0 &&
                    _catch.getReleasedWeight() == 0 &&
                    _catch.getReleasedWeightSubLegal() == 0 &&
                    _catch.getReleasedLiced() == 0 &&
                    _catch.getReleasedLicedSubLegal() == 0) {
                catchesToRemove.add(_catch);
            }
        }

        ((VeryObservableList<Catch>)getCatches()).removeAll(catchesToRemove, updateHaul);
    }

    /**
     * Looks up the index through positionByUid. Any index outside 0 to size-1 gives null.
     */
    public Catch getCatch(String catchUid) {
        int index = positionByUid(getCatches(), catchUid);
        if (index >= 0 && index < getCatches().size())
            return getCatches().get(index);
        return null;
    }
    //endregion

    public static void updateHaulsByDate(List<SetHaul> hauls) {
        // Numbering starts at 1 and only moves on for hauls that have a start date, so unset hauls
        // leave no gaps.
        int haulNumber = 1;

        // Sorting a copy leaves the caller's list in its original order. Every haul must have a
        // non-null start date, or the comparator throws.
        List<SetHaul> sortedHauls = new ArrayList<>();
        sortedHauls.addAll(hauls);

        Collections.sort(sortedHauls, new Comparator<SetHaul>() {
            @Override
            public int compare(SetHaul leftHaul, SetHaul rightHaul) {
                return leftHaul.haulStartDate.compareTo(rightHaul.haulStartDate);
            }

        });


        // Start times t2, unset and t1 with t1 before t2 sort as unset, t1, t2. t1 becomes haul 1
        // and t2 haul 2, and the unset one keeps its old number. Each change goes through
        // setHaulNumber, so "HaulNumber" and "Display" events fire.
        for (SetHaul haul : sortedHauls) {
            if(haul.getHaulStartDate().after(new Date(0))) {
                haul.setHaulNumber(haulNumber);
                haulNumber += 1;
            }
        }

    }

    //region Comparable
    @Override
    public int compareTo(IEntity entity) {
        // Only set numbers are compared, with the other entity's number passed first to
        // Utility.compare. Two hauls from the same set compare as equal here. A non-SetHaul
        // argument throws on the cast.
        SetHaul otherSetHaul = (SetHaul)entity;
        return Utility.compare(otherSetHaul.setNumber, setNumber);
    }
    //endregion

    @Override
    public void listChanged(ListChangedEvent listChangedEvent) {
        // Turns any child-list change into a property change named after the list, for example
        // "Catches". The old value is null, so listeners always see a change and receive the whole
        // list as the new value.
        firePropertyChange(listChangedEvent.getListName(), null, listChangedEvent.getSourceList());
    }

    /**
     * Returns the first catch of that species that hasCatch accepts. Catches of the same species
     * without catch data are skipped, and null is returned when none qualifies.
     */
    public Catch getCatchBySpecies(String speciesUid) {
        for (Catch _catch : getCatches()) {
            if (_catch.getSpeciesUid().equals(speciesUid) && _catch.hasCatch())
                return _catch;
        }
        return null;
    }

    /**
     * Works like getCatch but looks in the tagged-fish list, returning null for any index outside
     * the list.
     */
    public TaggedFish getTaggedFish(String taggedFishUid) {
        int index = positionByUid(getTaggedFishes(), taggedFishUid);
        if (index >= 0 && index < getTaggedFishes().size())
            return getTaggedFishes().get(index);
        return null;
    }
}

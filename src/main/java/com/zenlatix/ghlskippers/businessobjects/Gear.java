/*
 * Describes one gear configuration keyed by a single-character ID and mapped to XML attributes:
 * gear type and skate length, hook or trap type, size, spacing and count per skate, and escape
 * ring count and diameter. The setters for fields that appear in the summaries capture the old
 * display and summary strings first, store the value, call setDisplay("") when the value differs,
 * and then fire events for the field and for each derived string. getDisplay, getGearSummary and
 * getHookSummary are recomputed from the fields on every call. The uid and group both come from
 * the gear ID, and compareTo orders gears by it.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.data.EntityDataSource;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class Gear extends Entity implements IListChangedListener {
    /**
     * Defaults to 'A'; this character also serves as the uid and the group.
     */
    @Attribute
    private char gearID = 'A';
    public char getGearID() {
        return gearID;
    }
    public void setGearID(char value) {
        char oldValue = gearID;
        // The derived display is read before the field changes, because afterwards getDisplay
        // would already reflect the new ID and the Display event could not report the old text.
        String oldSummary = getDisplay();
        gearID = value;
        if (gearID != oldValue)
            setDisplay("");
        firePropertyChange("GearID", oldValue, gearID);
        firePropertyChange("Display", oldSummary, getDisplay());
    }

    @Attribute
    private String gearType = "";
    public String getGearType() {
        return gearType;
    }
    public void setGearType(String value) {
        String oldValue = gearType;
        String oldSummary = getDisplay();
        // GearSummary depends on gear type, so its old value is captured here alongside the
        // display.
        String oldGearSummary = getGearSummary();
        gearType = value;
        if (!gearType.equals(oldValue))
            setDisplay("");
        firePropertyChange("GearType", oldValue, gearType);
        firePropertyChange("Display", oldSummary, getDisplay());
        firePropertyChange("GearSummary", oldGearSummary, getGearSummary());
    }

    @Attribute
    private String hookTrapType = "";
    public String getHookTrapType() {
        return hookTrapType;
    }
    public void setHookTrapType(String value) {
        String oldValue = hookTrapType;
        String oldSummary = getDisplay();
        // Hook and trap fields feed getHookSummary, so these setters capture and re-fire
        // HookSummary as well as Display.
        String oldHookSummary = getHookSummary();
        hookTrapType = value;
        if (!hookTrapType.equals(oldValue))
            setDisplay("");
        firePropertyChange("HookTrapType", oldValue, hookTrapType);
        firePropertyChange("Display", oldSummary, getDisplay());
        firePropertyChange("HookSummary", oldHookSummary, getHookSummary());
    }

    @Attribute
    private int skateLength = 0;
    public int getSkateLength() {
        return skateLength;
    }
    public void setSkateLength(int value) {
        int oldValue = skateLength;
        String oldSummary = getDisplay();
        String oldGearSummary = getGearSummary();
        skateLength = value;
        if (skateLength != oldValue)
            setDisplay("");
        firePropertyChange("SkateLength", oldValue, skateLength);
        firePropertyChange("Display", oldSummary, getDisplay());
        firePropertyChange("GearSummary", oldGearSummary, getGearSummary());
    }

    @Attribute
    private String hookTrapSize = "";
    public String getHookTrapSize() {
        return hookTrapSize;
    }
    public void setHookTrapSize(String value) {
        String oldValue = hookTrapSize;
        String oldSummary = getDisplay();
        String oldHookSummary = getHookSummary();
        hookTrapSize = value;
        if (hookTrapSize != oldValue)
            setDisplay("");
        firePropertyChange("HookTrapSize", oldValue, hookTrapSize);
        firePropertyChange("Display", oldSummary, getDisplay());
        firePropertyChange("HookSummary", oldHookSummary, getHookSummary());
    }

    @Attribute
    private int hookTrapSpacing = 0;
    public int getHookTrapSpacing() {
        return hookTrapSpacing;
    }
    public void setHookTrapSpacing(int value) {
        int oldValue = hookTrapSpacing;
        String oldSummary = getDisplay();
        String oldHookSummary = getHookSummary();
        hookTrapSpacing = value;
        if (hookTrapSpacing != oldValue)
            setDisplay("");
        firePropertyChange("HookTrapSpacing", oldValue, hookTrapSpacing);
        firePropertyChange("Display", oldSummary, getDisplay());
        firePropertyChange("HookSummary", oldHookSummary, getHookSummary());
    }

    @Attribute
    private int hookTrapNumberPerSkate = 0;
    public int getHookTrapNumberPerSkate() {
        return hookTrapNumberPerSkate;
    }
    public void setHookTrapNumberPerSkate(int value) {
        int oldValue = hookTrapNumberPerSkate;
        String oldSummary = getDisplay();
        String oldHookSummary = getHookSummary();
        hookTrapNumberPerSkate = value;
        if (hookTrapNumberPerSkate != oldValue)
            setDisplay("");
        firePropertyChange("HookTrapNumberPerSkate", oldValue, hookTrapNumberPerSkate);
        firePropertyChange("Display", oldSummary, getDisplay());
        firePropertyChange("HookSummary", oldHookSummary, getHookSummary());
    }

    @Attribute
    private int escapeRingsPerTrap = 0;
    public int getEscapeRingsPerTrap() {
        return escapeRingsPerTrap;
    }
    /**
     * This setter and setEscapeRingDiameter fire only their own property event, with no Display or
     * summary event.
     */
    public void setEscapeRingsPerTrap(int value) {
        int oldValue = escapeRingsPerTrap;
        escapeRingsPerTrap = value;
        firePropertyChange("EscapeRingsPerTrap", oldValue, escapeRingsPerTrap);
    }

    @Attribute
    private double escapeRingDiameter = 0.00;
    public double getEscapeRingDiameter() {
        return escapeRingDiameter;
    }
    public void setEscapeRingDiameter(double value) {
        double oldValue = escapeRingDiameter;
        escapeRingDiameter = value;
        firePropertyChange("EscapeRingDiameter", oldValue, escapeRingDiameter);
    }

    /**
     * Serialized as an optional "display" attribute so XML without it still loads; the text is
     * rebuilt each call, skipping empty strings and non-positive numbers, e.g. 'A', "Longline",
     * 300 and nothing else gives "A - Longline - 300".
     */
    @Override
    @Attribute (name="display", required=false)
    //Group - Gear - Length - Hook/Trap Type - Hook/Trap Size - Hook/Trap Spacing - Hook/Trap #/Skate - Escape rings #/Trap - Escape Ring Diameter
    public String getDisplay(){
        String display = getGroup();
        if (getGearType().length() > 0)
            display += " - " + getGearType();
        if (getSkateLength() > 0)
            display += " - " + getSkateLength();
        if (getHookTrapType().length() > 0)
            display += " - " + getHookTrapType();
        if (getHookTrapSize().length() > 0)
            display += " - " + getHookTrapSize();
        if (getHookTrapSpacing() > 0)
            display += " - " + getHookTrapSpacing();
        if (getHookTrapNumberPerSkate() > 0)
            display += " - " + getHookTrapNumberPerSkate();
        if (getEscapeRingsPerTrap() > 0)
            display += " - " + getEscapeRingsPerTrap();
        if (getEscapeRingDiameter() > 0)
            display += " - " + getEscapeRingDiameter();
        return display;
    }
    /**
     * The group is the gear ID as a one-character string, e.g. 'B' gives "B".
     */
    public String getGroup() {
        return "" + getGearID();
    }

    @Override
    public String getUid() {return  "" + getGearID();}

    @Override
    public void setUid(String uidValue) {

    }

    @Override
    public void setClean() {
        super.setClean();
    }

    @Override
    public boolean getIsDirty() {
        return super.getIsDirty();
    }

    public Gear(){
    }

    /**
     * Assigns the field directly, so construction fires no property change events.
     */
    public Gear(char newID){
        this();
        gearID = newID;
    }

    /**
     * The last argument sets hookTrapNumberPerSkate; escape ring count and diameter stay at 0.
     */
    public Gear(char newID, String newGearType,  int newLength, String newHookTrapType, String newHookTrapSize, int newHookTrapSpacing, int newNumberPerBoard) {
        this(newID);
        gearType = newGearType;
        skateLength = newLength;
        hookTrapType = newHookTrapType;
        hookTrapSize = newHookTrapSize;
        hookTrapSpacing = newHookTrapSpacing;
        hookTrapNumberPerSkate = newNumberPerBoard;
    }

    /**
     * A space follows the gear type whenever one was added, e.g. "Longline" and 300 give "Longline
     * 300'", and "Longline" with length 0 gives "Longline " with a trailing space.
     */
    public String getGearSummary(){
        StringBuilder summary = new StringBuilder();
        if (gearType.length() > 0) {
            summary.append(gearType);
        }
        if (summary.length() > 0)
            summary.append(" ");
        if (skateLength > 0) {
            summary.append(skateLength + "'");
        }
        return summary.toString();
    }

    /**
     * After the first non-empty part, a space is appended before each later slot whether or not
     * that slot adds text: "Circle", "14/0", 18, 100 give "Circle 14/0 18' 100", while "Circle"
     * alone gives "Circle" followed by three spaces.
     */
    public String getHookSummary(){
        StringBuilder summary = new StringBuilder();
        if (hookTrapType.length() > 0){
            summary.append(hookTrapType);
        }
        if (summary.length() > 0)
            summary.append(" ");
        if (hookTrapSize.length() > 0){
            summary.append(hookTrapSize);
        }
        if (summary.length() > 0)
            summary.append(" ");
        if (hookTrapSpacing > 0){
            summary.append(hookTrapSpacing + "'");
        }
        if (summary.length() > 0)
            summary.append(" ");
        if (hookTrapNumberPerSkate > 0){
            summary.append(hookTrapNumberPerSkate);
        }
        return summary.toString();
    }

    /**
     * The two values are appended with no separator between them, e.g. 2 rings and diameter 2.5
     * give "22.5".
     */
    public String getTrapSummary(){
        StringBuilder summary = new StringBuilder();
        if (escapeRingsPerTrap > 0){
            summary.append(escapeRingsPerTrap);
        }
        if (escapeRingDiameter > 0)
            summary.append(escapeRingDiameter);

        return summary.toString();
    }

    @Override
    public List<ValidationItem> validate() {
        List<ValidationItem> states = new ArrayList<ValidationItem>();
        // Any exception is logged and the items collected so far are still returned.
        try{
            // Gear 'A' gets the group "Gear: A", which ties each message to its gear.
            String group = "Gear: " + getUid();
            if (getGearType().length() == 0){
                states.add(new ValidationItem(this, "Gear", "No gear type selected", group));
            }
            if (getHookTrapType().length() == 0){
                states.add(new ValidationItem(this, "Gear", "No hook/trap type selected", group));
            }
        }catch(Exception ex){
            //Log exception.
            Log.e ("Trip", "Validate", ex);
        }
        return states;
    }

    @Override
    public Gear clone() {
        // Copy by serialize and deserialize into a fresh Gear, so the copy holds the values from
        // the serialized form.
        Gear copy = new Gear();
        copy.deserialize(this.serialize());
        return copy;
    }

    public Gear copyFrom(Gear gear){
        // Each field goes through its setter, so every changed field fires its own and its derived
        // events; returns this so calls can be chained.
        this.setGearID(gear.gearID);
        this.setGearType(gear.gearType);
        this.setSkateLength(gear.skateLength);
        this.setHookTrapType(gear.hookTrapType);
        this.setHookTrapSize(gear.hookTrapSize);
        this.setHookTrapSpacing(gear.hookTrapSpacing);
        this.setHookTrapNumberPerSkate(gear.hookTrapNumberPerSkate);
        this.setEscapeRingsPerTrap(gear.escapeRingsPerTrap);
        this.setEscapeRingDiameter(gear.escapeRingDiameter);
        return this;
    }

    public static Gear get(String uid) {
        return (Gear)EntityDataSource.get(uid);
    }

    public static List<Gear> getAll() {

        // Defaults to refreshing the cache before reading.
        return getAll(true);

    }

    public static List<Gear> getAll(boolean refreshCache)
    {
        // Casts each entity found under the Gear class name and keeps the data source's order.
        List<IEntity> entities = EntityDataSource.getAll(Gear.class.getName(), refreshCache);

        List<Gear> gears = new ArrayList<Gear>();
        for(IEntity entity : entities){
            gears.add((Gear) entity);
        }

        return gears;

    }


    @Override
    public int compareTo(IEntity another) {
        Gear data = (Gear) another;

        // The chars widen to double, so gears sort by character code ascending: 'A' before 'B',
        // and uppercase before lowercase.
        return Double.compare(getGearID(), data.getGearID());
    }

    @Override
    public void listChanged(ListChangedEvent event) {
        //If the list has changed then the entity has changed.
        firePropertyChange(event.getListName(), null, event.getSourceList());
    }

}

/*
 * Represents one vessel hail, either outbound or inbound, as a persisted entity whose fields are
 * read from and written to XML attributes by Simple XML. Every setter stores the new value and
 * then raises a property-change event named after the property, so bound views and dirty tracking
 * in the base entity can react. The hail type chooses the branch taken by validation, warnings,
 * display text, ordering and the email body. validate() and warnings() return lists of
 * ValidationItem for the UI, while getEmailString() flattens the relevant fields into key=value
 * lines through the two addPair overloads. Static helpers load stored hails through
 * EntityDataSource, and listChanged() turns list events into property changes.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, Simple ignores XML attributes and elements that have no matching
 * member when it reads a hail, so stored records that carry extra data still load.
 */
@Root(strict = false)
public class Hail extends Entity implements IListChangedListener {

    /**
     * Only IN is tested in the constructor, display and ordering, so any other value is treated as
     * out there; validate() and warnings() test for OUT, so any value other than OUT takes the
     * in-hail path.
     */
    public enum HailType {
        IN, OUT
    };

    /**
     * This is a required attribute under Simple's default, so reading XML without it fails. An
     * empty string means no vessel was chosen, and validate() reports that for out hails.
     */
    @Attribute
    private String vesselUid = "";

    /**
     * This is the display and sort key for out hails. Zero counts as having no number: it triggers
     * the QSVN rule in validate(), and addPair(int) leaves it out of both email bodies.
     */
    @Attribute
    private int hailOutNumber = 0;
	/**
	 * Like the other hail numbers, this attribute is required when reading. In this class it is
	 * only read and written through its own getter and setter.
	 */
	@Attribute
	private int hailComboNumber = 0;

	/**
	 * This is the display and sort key for in hails. It is required when reading, and it is left
	 * out of the in-hail email when it is zero or negative.
	 */
	@Attribute
    private int hailInNumber = 0;

    /**
     * The optional string attributes default to "" rather than null. validate() calls length() on
     * them directly, so a setter given null would make validation throw, and that exception is
     * caught and logged.
     */
    @Attribute(required = false)
    private String hailOutDeparturePortUid = "";
    
    @Attribute(required = false)
    private String hailOutDepartureLocationUid = "";

    @Attribute(required = false)
    private String hailOutAnticipatedArrivalPortUid = "";
    
    @Attribute(required = false)
    private String hailOutAnticipatedArrivalLocationUid = "";

    @Attribute(required = false)
    private String hailInOffloadPortUid = "";
    
    @Attribute(required = false)
    private String hailInOffloadLocationUid = "";

    @Attribute(required = false)
    private String hailInServicePortUid = "";
    
    @Attribute(required = false)
    private String hailInServiceLocationUid = "";
    
    /**
     * This value is sent only in the in-hail email, under the key emservice.
     */
    @Attribute(required = false)
    private String emService = "";

    /**
     * The value must be non-empty for out hails, and both email bodies send it as fishingareas.
     */
    @Attribute(required = false)
    private String hailAreas = "";
    
    @Attribute(required = false)
    private String notes = "";

    @Attribute(required = false)
    private String totalWeightOnBoard = "";

    @Attribute(required = false)
    private String ftcn = "";
    
    @Attribute(required = false)
    private String qsvn = "";
    
    /**
     * getIsInsideZn() compares this value with a fixed UID, and out hails must have it set.
     */
    @Attribute(required = false)
    private String openingUid = "";

    @Attribute(required = false)
    private String znLicence = "";

    @Attribute(required = false)
    private String buyerUid = "";

    /**
     * Each of the five species UIDs is paired by index with estimatedWeightN and sent as
     * catchspeciesN in the in-hail email.
     */
    @Attribute(required = false)
    private String species1Uid = "";

    @Attribute(required = false)
    private String species2Uid = "";

    @Attribute(required = false)
    private String species3Uid = "";

    @Attribute(required = false)
    private String species4Uid = "";

    @Attribute(required = false)
    private String species5Uid = "";

    /**
     * In the email, a weight is written only when it is positive; zero, the default, leaves the
     * estweightN line out.
     */
    @Attribute(required = false)
    private int estimatedWeight1 = 0;

    @Attribute(required = false)
    private int estimatedWeight2 = 0;

    @Attribute(required = false)
    private int estimatedWeight3 = 0;

    @Attribute(required = false)
    private int estimatedWeight4 = 0;

    @Attribute(required = false)
    private int estimatedWeight5 = 0;

    @Attribute(required = false)
    private int totalWeight = 0;

    /**
     * The constructor sets this to true for IN hails. The in-hail email always writes it as Yes or
     * No.
     */
    @Attribute(required = false)
    private boolean finalHail = false;

    @Attribute(required = false)
    private boolean fsc = false;

    /**
     * The email adds hailoutcancellation=on only when this is true; false writes nothing at all,
     * not "off".
     */
    @Attribute(required = false)
    private boolean cancelHail = false;

    /**
     * When this is true, an out hail is excused from needing a QSVN, whatever its hail number.
     */
    @Attribute(required = false)
    private boolean firstTripOfSeason = false;

    /**
     * This holds the moment the object was built unless it is overwritten or deserialized, and it
     * is a required attribute.
     */
    @Attribute
    private Date callDate = new Date();

    /**
     * The optional dates start as null. validate() also treats the epoch (new Date(0)) as unset,
     * so either value yields the "No ... Date" item.
     */
    @Attribute(required = false)
    private Date hailOutDepartureDate = null;
    
    @Attribute(required = false)
    private Date hailOutAnticipatedArrivalDate = null;

    @Attribute (required = false)
    private Date hailInOffloadDate = null;

    @Attribute(required = false)
    private Date hailInServiceDate = null;

	/**
	 * This is required on read and is set by the constructor; it drives the branching throughout
	 * the class.
	 */
	@Attribute
	private HailType hailType;

	/**
	 * IN hails start with finalHail set to true, and OUT hails keep the false default.
	 * setHailType() does not touch finalHail later, so changing the type after construction leaves
	 * the old default in place.
	 */
	public Hail(HailType hailType) {
        this.hailType = hailType;
        if(hailType == HailType.IN){
            this.finalHail = true;
        }
	}


    public String getVesselUid() {
        return vesselUid;
    }

    /**
     * Every setter follows the same pattern: remember the old value, assign the new one, then fire
     * an event whose name is the getter name without "get". Listeners match on that string, so
     * renaming it breaks their binding.
     */
    public void setVesselUid(String value) {
        String old = this.vesselUid;
        this.vesselUid = value;
        this.firePropertyChange("VesselUid", old, value);
    }

    public int getHailInNumber() {
        return hailInNumber;
    }

    public void setHailInNumber(int value) {
        int old = this.hailInNumber;
        this.hailInNumber = value;
        this.firePropertyChange("HailInNumber", old, value);
    }

    public int getHailOutNumber() {
        return hailOutNumber;
    }

    public void setHailOutNumber(int value) {
        int old = this.hailOutNumber;
        this.hailOutNumber = value;
        this.firePropertyChange("HailOutNumber", old, value);
    }

	public int getHailComboNumber() {
		return hailComboNumber;
	}

	public void setHailComboNumber(int value) {
		int old = this.hailComboNumber;
		this.hailComboNumber = value;
		this.firePropertyChange("HailComboNumber", old, value);
	}

    public String getHailOutDeparturePortUid() {
        return hailOutDeparturePortUid;
    }

    public void setHailOutDeparturePortUid(String value) {
        String old = this.hailOutDeparturePortUid;
        this.hailOutDeparturePortUid = value;
        this.firePropertyChange("HailOutDeparturePortUid", old, value);
    }
    
    public String getHailOutDepartureLocationUid() {
        return hailOutDepartureLocationUid;
    }

    public void setHailOutDepartureLocationUid(String value) {
        String old = this.hailOutDepartureLocationUid;
        this.hailOutDepartureLocationUid = value;
        this.firePropertyChange("HailOutDepartureLocationUid", old, value);
    }

    public String getHailOutAnticipatedArrivalPortUid() {
        return hailOutAnticipatedArrivalPortUid;
    }

    public void setHailOutAnticipatedArrivalPortUid(String value) {
        String old = this.hailOutAnticipatedArrivalPortUid;
        this.hailOutAnticipatedArrivalPortUid = value;
        this.firePropertyChange("HailOutAnticipatedArrivalPortUid", old, value);
    }

    public String getHailOutAnticipatedArrivalLocationUid() {
        return hailOutAnticipatedArrivalLocationUid;
    }

    public void setHailOutAnticipatedArrivalLocationUid(String value) {
        String old = this.hailOutAnticipatedArrivalLocationUid;
        this.hailOutAnticipatedArrivalLocationUid = value;
        this.firePropertyChange("HailOutAnticipatedArrivalLocationUid", old, value);
    }

    public String getHailInOffloadPortUid() {
        return hailInOffloadPortUid;
    }

    public void setHailInOffloadPortUid(String value) {
        String old = this.hailInOffloadPortUid;
        this.hailInOffloadPortUid = value;
        this.firePropertyChange("HailInOffloadPortUid", old, value);
    }

    public String getHailInOffloadLocationUid() {
        return hailInOffloadLocationUid;
    }

    public void setHailInOffloadLocationUid(String value) {
        String old = this.hailInOffloadLocationUid;
        this.hailInOffloadLocationUid = value;
        this.firePropertyChange("HailInOffloadLocationUid", old, value);
    }

    public String getHailInServicePortUid() {
        return hailInServicePortUid;
    }

    public void setHailInServicePortUid(String value) {
        String old = this.hailInServicePortUid;
        this.hailInServicePortUid = value;
        this.firePropertyChange("HailInServicePortUid", old, value);
    }

    public String getHailInServiceLocationUid() {
        return hailInServiceLocationUid;
    }

    public void setHailInServiceLocationUid(String value) {
        String old = this.hailInServiceLocationUid;
        this.hailInServiceLocationUid = value;
        this.firePropertyChange("HailInServiceLocationUid", old, value);
    }

    public String getHailAreas() {
        return hailAreas;
    }

    public void setHailAreas(String value) {
        String old = this.hailAreas;
        this.hailAreas = value;
        this.firePropertyChange("HailAreas", old, value);
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String value) {
        String old = this.notes;
        this.notes = value;
        this.firePropertyChange("Notes", old, value);
    }

    public String getTotalWeightOnBoard() {
        return totalWeightOnBoard;
    }

    public void setTotalWeightOnBoard(String value) {
        String old = this.totalWeightOnBoard;
        this.totalWeightOnBoard = value;
        this.firePropertyChange("TotalWeightOnBoard", old, value);
    }

    public String getFtcn() {
        return ftcn;
    }

    public void setFtcn(String value) {
        String old = this.ftcn;
        this.ftcn = value;
		this.firePropertyChange("Ftcn", old, value);
	}

    public String getQsvn() {
        return qsvn;
    }

    public void setQsvn(String value) {
        String old = this.qsvn;
        this.qsvn = value;
        this.firePropertyChange("Qsvn", old, value);
    }

    /**
     * Is the selected opening the ZN opening?
     */
    public boolean getIsInsideZn() {
        // The literal comes first in equals(), so a null openingUid returns false instead of
        // throwing; any other UID, including "", also returns false.
        return "2f6778e0-c382-42fd-bc5b-49187a5e857c".equals(this.openingUid);
    }

    public String getOpeningUid() {
        return openingUid;
    }

    public void setOpeningUid(String value) {
        String old = this.openingUid;
        this.openingUid = value;
        this.firePropertyChange("OpeningUid", old, value);
    }

    public String getZnLicence() {
        return znLicence;
    }

    public void setZnLicence(String value) {
        String old = this.znLicence;
        this.znLicence = value;
        this.firePropertyChange("ZnLicence", old, value);
    }

    public String getBuyerUid() {
        return buyerUid;
    }

    public void setBuyerUid(String value) {
        String old = this.buyerUid;
        this.buyerUid = value;
        this.firePropertyChange("BuyerUid", old, value);
    }

    public String getSpecies1Uid() {
        return species1Uid;
    }

    public void setSpecies1Uid(String value) {
        String old = this.species1Uid;
        this.species1Uid = value;
        this.firePropertyChange("Species1Uid", old, value);
    }

    public String getSpecies2Uid() {
        return species2Uid;
    }

    public void setSpecies2Uid(String value) {
        String old = this.species2Uid;
        this.species2Uid = value;
        this.firePropertyChange("Species2Uid", old, value);
    }

    public String getSpecies3Uid() {
        return species3Uid;
    }

    public void setSpecies3Uid(String value) {
        String old = this.species3Uid;
        this.species3Uid = value;
        this.firePropertyChange("Species3Uid", old, value);
    }

    public String getSpecies4Uid() {
        return species4Uid;
    }

    public void setSpecies4Uid(String value) {
        String old = this.species4Uid;
        this.species4Uid = value;
        this.firePropertyChange("Species4Uid", old, value);
    }

    public String getSpecies5Uid() {
        return species5Uid;
    }

    public void setSpecies5Uid(String value) {
        String old = this.species5Uid;
        this.species5Uid = value;
        this.firePropertyChange("Species5Uid", old, value);
    }

    public int getEstimatedWeight1() {
        return estimatedWeight1;
    }

    public void setEstimatedWeight1(int value) {
        int old = this.estimatedWeight1;
        this.estimatedWeight1 = value;
        this.firePropertyChange("EstimatedWeight1", old, value);
    }

    public int getEstimatedWeight2() {
        return estimatedWeight2;
    }

    public void setEstimatedWeight2(int value) {
        int old = this.estimatedWeight2;
        this.estimatedWeight2 = value;
        this.firePropertyChange("EstimatedWeight2", old, value);
    }

    public int getEstimatedWeight3() {
        return estimatedWeight3;
    }

    public void setEstimatedWeight3(int value) {
        int old = this.estimatedWeight3;
        this.estimatedWeight3 = value;
        this.firePropertyChange("EstimatedWeight3", old, value);
    }

    public int getEstimatedWeight4() {
        return estimatedWeight4;
    }

    public void setEstimatedWeight4(int value) {
        int old = this.estimatedWeight4;
        this.estimatedWeight4 = value;
        this.firePropertyChange("EstimatedWeight4", old, value);
    }

    public int getEstimatedWeight5() {
        return estimatedWeight5;
    }

    public void setEstimatedWeight5(int value) {
        int old = this.estimatedWeight5;
        this.estimatedWeight5 = value;
        this.firePropertyChange("EstimatedWeight5", old, value);
    }

    public int getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(int value) {
        int old = this.totalWeight;
        this.totalWeight = value;
        this.firePropertyChange("TotalWeight", old, value);
    }

    public HailType getHailType() {
        return hailType;
    }

    /**
     * Changing the type switches which fields validate(), warnings(), getDisplay(), compareTo()
     * and getEmailString() use; finalHail is not recalculated.
     */
    public void setHailType(HailType value) {
        HailType old = this.hailType;
        this.hailType = value;
        this.firePropertyChange("HailType", old, value);
    }

    public boolean getFinalHail() {
        return finalHail;
    }

    public void setFinalHail(boolean value) {
        boolean old = this.finalHail;
        this.finalHail = value;
        this.firePropertyChange("FinalHail", old, value);
    }

    public boolean getFsc() {
        return fsc;
    }

    public void setFsc(boolean value) {
        boolean old = this.fsc;
        this.fsc = value;
        this.firePropertyChange("Fsc", old, value);
    }

    public String getEmService() {
        return emService;
    }

    public void setEmService(String value) {
        String old = this.emService;
        this.emService = value;
        this.firePropertyChange("EmService", old, value);
    }

    public boolean getCancelHail() {
        return cancelHail;
    }

    public void setCancelHail(boolean value) {
        boolean old = this.cancelHail;
        this.cancelHail = value;
        this.firePropertyChange("CancelHail", old, value);
    }

    public boolean getFirstTripOfSeason() {
        return firstTripOfSeason;
    }

    public void setFirstTripOfSeason(boolean value) {
        boolean old = this.firstTripOfSeason;
        this.firstTripOfSeason = value;
        this.firePropertyChange("FirstTripOfSeason", old, value);
    }

    public Date getCallDate() {
        return callDate;
    }

    public void setCallDate(Date value) {
        Date old = this.callDate;
        this.callDate = value;
        this.firePropertyChange("CallDate", old, value);
    }

    public Date getHailOutDepartureDate() {
        return hailOutDepartureDate;
    }

    public void setHailOutDepartureDate(Date value) {
        Date old = this.hailOutDepartureDate;
        this.hailOutDepartureDate = value;
		this.firePropertyChange("HailOutDepartureDate", old, value);
	}

    public Date getHailOutAnticipatedArrivalDate() {
        return hailOutAnticipatedArrivalDate;
    }

    public void setHailOutAnticipatedArrivalDate(Date value) {
        Date old = this.hailOutAnticipatedArrivalDate;
        this.hailOutAnticipatedArrivalDate = value;
        this.firePropertyChange("HailOutAnticipatedArrivalDate", old, value);
    }

    public Date getHailInOffloadDate() {
        return hailInOffloadDate;
    }

    public void setHailInOffloadDate(Date value) {
        Date old = this.hailInOffloadDate;
        this.hailInOffloadDate = value;
        this.firePropertyChange("HailInOffloadDate", old, value);
    }

    public Date getHailInServiceDate() {
        return hailInServiceDate;
    }

    public void setHailInServiceDate(Date value) {
        Date old = this.hailInServiceDate;
        this.hailInServiceDate = value;
        this.firePropertyChange("HailInServiceDate", old, value);
    }

    /**
     * Simple writes this getter's result as the optional "display" attribute. An IN hail with
     * hailInNumber 12 gives "12"; an OUT hail with hailOutNumber 7 gives "7", and number 0 gives
     * "0".
     */
    @Override
    @Attribute(name="display", required=false)
    public String getDisplay(){
        if(this.hailType == HailType.IN){
            return hailInNumber + "";
        }else{
            return hailOutNumber + "";
        }

    }

    /**
     * This returns the same text as getDisplay(), so hails are grouped by their type-specific
     * number.
     */
    public String getGroup(){
        return "" + this.getDisplay();
    }

    @Override
    public void setClean() {
        super.setClean();
    }

    @Override
    public boolean getIsDirty() {
        return super.getIsDirty();
    }

    /**
     * Checks run in a fixed order and every failure is collected rather than stopping at the
     * first. If anything throws, such as a null string field or a null hailType, the exception is
     * logged and the items gathered so far are returned.
     */
    @Override
    public List<ValidationItem> validate() {
        List<ValidationItem> result = new ArrayList<>();
        try {
            // For example, OUT gives the group label "Hail out" and IN gives "Hail in"; every item
            // from this call carries that label.
            String group = "Hail " + this.hailType.name().toLowerCase();
            if(hailType == HailType.OUT) {
                if (vesselUid.length() == 0)
                    result.add(new ValidationItem(this, "Vessel", "No vessel was selected", group));

                if (hailOutDepartureDate == null || hailOutDepartureDate.equals(new Date(0)))
                    result.add(new ValidationItem(this, "HailOutDepartureDate", "No Departure Date was selected", group));

                if (hailOutDeparturePortUid.length() == 0)
                    result.add(new ValidationItem(this, "HailOutDeparturePortUid", "No Departure Port was selected", group));

                if (hailOutAnticipatedArrivalDate == null || hailOutAnticipatedArrivalDate.equals(new Date(0)))
                    result.add(new ValidationItem(this, "HailOutAnticipatedArrivalDate", "No Anticipated Arrival Date was selected", group));

                // This check runs only when both dates are present. A departure strictly later
                // than the arrival is flagged, equal instants pass, and an epoch value takes part
                // in the comparison like any other date.
                if(hailOutDepartureDate != null && hailOutAnticipatedArrivalDate != null)
                    if(hailOutDepartureDate.after(hailOutAnticipatedArrivalDate))
                        result.add(new ValidationItem(this, "HailOutAnticipatedArrivalDate", "No Anticipated Arrival Date should be after Departure Date", group));

                if (hailOutAnticipatedArrivalPortUid.length() == 0)
                    result.add(new ValidationItem(this, "HailOutAnticipatedArrivalPortUid", "No Anticipated Arrival Port was selected", group));

                if (hailOutAnticipatedArrivalLocationUid.length() == 0)
                    result.add(new ValidationItem(this, "HailOutAnticipatedArrivalLocationUid", "No Anticipated Arrival Location was selected", group));

                if (hailAreas.length() == 0)
                    result.add(new ValidationItem(this, "HailAreas", "No Fishing Area was entered", group));

                if (ftcn.length() == 0)
                    result.add(new ValidationItem(this, "Ftcn", "No FTCN # was entered", group));

                // A QSVN is demanded only when all three conditions hold. For example, qsvn ""
                // with firstTripOfSeason false and hailOutNumber 0 is flagged, but the same hail
                // with hailOutNumber 3 is not.
                if (qsvn.length() == 0 && !firstTripOfSeason && hailOutNumber == 0)
                    result.add(new ValidationItem(this, "Qsvn", "No QSVN # was entered", group));

                if (openingUid.length() == 0)
                    result.add(new ValidationItem(this, "OpeningUid", "No Opening was selected", group));
            }else{
                // This branch runs for IN and for any other non-OUT type; none of the out-hail
                // fields are checked here.
                if(hailInOffloadDate == null || hailInOffloadDate.equals(new Date(0)))
                    result.add(new ValidationItem(this, "HailInOffloadDate", "No Offload Date was selected", group));

                if (hailInOffloadPortUid.length() == 0)
                    result.add(new ValidationItem(this, "HailInOffloadPortUid", "No Offload Port was selected", group));

                if (hailInOffloadLocationUid.length() == 0)
                    result.add(new ValidationItem(this, "HailInOffloadLocationUid", "No Offload Location was selected", group));

                if (buyerUid.length() == 0)
                    result.add(new ValidationItem(this, "BuyerUid", "No Buyer was selected", group));

                // The Calendar uses the device's default time zone, so the hour and minute tested
                // below are local wall-clock values. One instance is reused for both dates.
                Calendar cal = Calendar.getInstance();
                if(hailInOffloadDate != null) {
                    cal.setTime(hailInOffloadDate);
                    // Only an exact local 00:00 is rejected, and seconds are not examined:
                    // 00:00:45 is flagged, while 00:01 and 23:59 pass.
                    if(cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0){
                        result.add(new ValidationItem(this, "HailInOffloadDate", "Offload Time should be set to 23:59 or 00:01 not 00:00", group));
                    }
                }

                if(hailInServiceDate != null) {
                    cal.setTime(hailInServiceDate);
                    if(cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0){
                        result.add(new ValidationItem(this, "HailInServiceDate", "Service Time should be set to 23:59 or 00:01 not 00:00", group));
                    }
                }
            }
        }catch(Exception ex){
            Log.e("Deployment", "Validate", ex);
        }

        return result;
    }

	@Override
	public List<ValidationItem> warnings() {
		List<ValidationItem> result = new ArrayList<>();
		try{
            String group = "Hail " + this.hailType.name().toLowerCase();

            if(hailType != HailType.OUT) {
                Calendar cal = Calendar.getInstance();
                // The threshold is now plus 24 hours. Called at 10:00 on a Monday, an offload at
                // 09:00 on Tuesday comes before Tuesday 10:00 and so gets a warning.
                cal.setTime(new Date());
                cal.add(Calendar.HOUR, 24);

                // The comparison is strict, so an offload exactly 24 hours ahead does not produce
                // the warning.
                if(hailInOffloadDate.before(cal.getTime())){
                    result.add(new ValidationItem(this, "HailInOffloadDate", "License conditions require at least 24 hours notice to hail in", group));
                }
            }
        }catch(Exception ex){
            Log.e("Trip", "Validate", ex);
        }
        return result;
    }

	@Override
	public Hail clone(){
		Hail clone = new Hail(this.hailType);
		clone.deserialize(this.serialize());
		return clone;
	}

    /**
     * OUT picks the out-hail format; every other type, including IN, picks the in-hail format.
     */
    public String getEmailString(){
        if(this.hailType == Hail.HailType.OUT){
            return getHailOutEmailString();

        }else{
            return getHailInEmailString();

        }
    }

    /**
     * The skipper UID comes from the shared UserData profile rather than from this hail. Lines for
     * empty strings and non-positive numbers are skipped by addPair.
     */
    public String getHailOutEmailString(){
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        addPair(sb, "skipperuid", UserData.getProfileUid());
        addPair(sb, "vesseluid", this.vesselUid);
        addPair(sb, "hailoutnum", this.hailOutNumber);

        if(this.hailOutDepartureDate != null) {
            cal.setTime(this.hailOutDepartureDate);
            addPair(sb, "departday", cal.get(Calendar.DAY_OF_MONTH));
            // Calendar months are zero-based, so a March departure gives MONTH 2, which is sent as
            // departmonth=3.
            addPair(sb, "departmonth", cal.get(Calendar.MONTH) + 1);
            addPair(sb, "departyear", cal.get(Calendar.YEAR));
            addPair(sb, "departhour", cal.get(Calendar.HOUR_OF_DAY));
            addPair(sb, "departminute", cal.get(Calendar.MINUTE));
        }

        // Only the arrival day, month and year are sent; unlike departure, no hour or minute is
        // included.
        if(this.hailOutAnticipatedArrivalDate != null) {
            cal.setTime(this.hailOutAnticipatedArrivalDate);
            addPair(sb, "arrivalday", cal.get(Calendar.DAY_OF_MONTH));
            addPair(sb, "arrivalmonth", cal.get(Calendar.MONTH) + 1);
            addPair(sb, "arrivalyear", cal.get(Calendar.YEAR));
        }

        addPair(sb, "departport", this.hailOutDeparturePortUid);
        addPair(sb, "arrivalport", this.hailOutAnticipatedArrivalPortUid);
        addPair(sb, "arrivallocation", this.hailOutAnticipatedArrivalLocationUid);
        addPair(sb, "fishingareas", this.getHailAreas());
        addPair(sb, "ftcn", this.ftcn);
        addPair(sb, "qsvn", this.qsvn);
        addPair(sb, "opening", this.openingUid);
        addPair(sb, "znlicence", this.znLicence);
        addPair(sb, "comments", this.notes);
        // The fsc line is always written because both "Yes" and "No" are non-empty.
        addPair(sb, "fsc", this.fsc ? "Yes" : "No");

        if(this.cancelHail){
            addPair(sb, "hailoutcancellation", "on");
        }
        return sb.toString();
    }

    /**
     * This body carries the out-hail number alongside the in-hail number. Its first two keys use
     * mixed case, unlike the lowercase keys in the out-hail body.
     */
    public String getHailInEmailString(){
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder();
        addPair(sb, "skipperUid", UserData.getProfileUid());
        addPair(sb, "vesselUid", this.vesselUid);
        addPair(sb, "hailoutnum", this.hailOutNumber);
        addPair(sb, "hailinnum", this.hailInNumber);

        if(this.hailInOffloadDate != null) {
            cal.setTime(this.hailInOffloadDate);
            addPair(sb, "offloadday", cal.get(Calendar.DAY_OF_MONTH));
            addPair(sb, "offloadmonth", cal.get(Calendar.MONTH) + 1);
            addPair(sb, "offloadyear", cal.get(Calendar.YEAR));
            addPair(sb, "offloadhour", cal.get(Calendar.HOUR_OF_DAY));
            addPair(sb, "offloadminute", cal.get(Calendar.MINUTE));
        }

        if(this.hailInServiceDate != null) {
            cal.setTime(this.hailInServiceDate);
            addPair(sb, "serviceday", cal.get(Calendar.DAY_OF_MONTH));
            addPair(sb, "servicemonth", cal.get(Calendar.MONTH) + 1);
            addPair(sb, "serviceyear", cal.get(Calendar.YEAR));
            addPair(sb, "servicehour", cal.get(Calendar.HOUR_OF_DAY));
            addPair(sb, "serviceminute", cal.get(Calendar.MINUTE));
        }

        addPair(sb, "offloadport", this.hailInOffloadPortUid);
        addPair(sb, "offloadlocation", this.hailInOffloadLocationUid);
        addPair(sb, "fishingareas", this.getHailAreas());
        addPair(sb, "fsc", this.fsc ? "Yes" : "No");
        // This always writes Yes when finalHail is true and No when it is false.
        addPair(sb, "finalhail", !this.finalHail ?  "No" : "Yes");
        addPair(sb, "buyer", this.buyerUid);
        // This is the integer total; a zero total produces no line.
        addPair(sb, "totalweight", this.totalWeight);
        addPair(sb, "comments", this.notes);
        addPair(sb, "emservice", this.emService);
        addPair(sb, "serviceport", this.hailInServicePortUid);
        addPair(sb, "servicelocation", this.hailInServiceLocationUid);
        // Species and weights are written in pairs. An empty species UID drops its catchspecies
        // line, while a positive weight is still written, and the reverse holds for a zero weight.
        addPair(sb, "catchspecies1", this.getSpecies1Uid());
        addPair(sb, "estweight1", this.getEstimatedWeight1());
        addPair(sb, "catchspecies2", this.getSpecies2Uid());
        addPair(sb, "estweight2", this.getEstimatedWeight2());
        addPair(sb, "catchspecies3", this.getSpecies3Uid());
        addPair(sb, "estweight3", this.getEstimatedWeight3());
        addPair(sb, "catchspecies4", this.getSpecies4Uid());
        addPair(sb, "estweight4", this.getEstimatedWeight4());
        addPair(sb, "catchspecies5", this.getSpecies5Uid());
        addPair(sb, "estweight5", this.getEstimatedWeight5());

        return sb.toString();
    }

    /**
     * Only positive values are written. addPair(sb, "totalweight", 0) adds nothing, and 250 adds
     * "totalweight=250" through the string overload.
     */
    private void addPair(StringBuilder sb, String key, int value){
        if(value > 0){
            addPair(sb, key, "" + value);
        }
    }

    /**
     * Each accepted pair becomes one line of the form key=value ending in CRLF. Null and empty
     * values are skipped entirely, so the reader sees the key as absent rather than blank.
     */
    private void addPair(StringBuilder sb, String key, String value){
        if(value != null && value.length() != 0){
            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("\r\n");
        }
    }

    /**
     * The result of EntityDataSource.get is cast to Hail, so the UID must belong to a stored hail.
     */
    public static Hail get(String uid) {
        return (Hail) EntityDataSource.get(uid);
    }

    public static List<Hail> getAll() {
        return Hail.getAll(true);
    }

    /**
     * The fully qualified class name is passed as the type key, and each returned entity is cast.
     * The flag is passed straight to EntityDataSource, and getAll() always passes true.
     */
    public static List<Hail> getAll(boolean deserialize) {
        List<IEntity> items = EntityDataSource.getAll(Hail.class.getName(), deserialize);
        List<Hail> result = new ArrayList<>();
        for (IEntity item : items) {
            result.add((Hail) item);
        }
        return result;
    }

    /**
     * The field compared is chosen by this hail's type, not the other's. An IN hail is compared by
     * in-numbers even when the other hail is OUT, and both go through Utility.compare.
     */
    @Override
    public int compareTo(IEntity other) {
        Hail hl = (Hail)other;
        if(hailType == HailType.IN)
            return Utility.compare(this.hailInNumber, hl.hailInNumber);
        else
            return Utility.compare(this.hailOutNumber, hl.hailOutNumber);
    }

    /**
     * A list change is re-raised as a property change named after the list, with null as the old
     * value and the source list as the new one, so listeners always see it as a change.
     */
    @Override
    public void listChanged(ListChangedEvent evt) {
        this.firePropertyChange(evt.getListName(), null, evt.getSourceList());
    }


}

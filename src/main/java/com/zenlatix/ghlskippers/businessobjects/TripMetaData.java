/*
 * Holds the summary fields of a stored trip, read from XML attributes of a Trip element: skipper
 * and vessel ids, trip and work order numbers, deletion and observer flags, and several dates.
 * Each setter stores the new value and then reports the old and new values through
 * firePropertyChange. The static queries all start from getAll, which reads Trip records from the
 * entity store as this type, and then filter that list in place. The vessel entity is looked up
 * lazily from its id and cached until the id changes.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the XML carry attributes and elements that this class does not map without
 * failing deserialization.
 */
@Root(name = "Trip", strict = false)
public class TripMetaData extends Entity {
    @Attribute(required=false)
    private String              skipperUid  = "";
    @Attribute(required=false)
    private String              vesselUid   = "";
    /**
     * Caches the result of the vesselUid lookup; it has no Simple XML annotation, so it is never
     * read from or written to XML.
     */
    private IEntity             vessel;
    @Attribute(required=false)
    private int                 tripNumber;
    @Attribute(required=false)
    private int                 workOrder;
    @Attribute(required=false)
    private boolean             isDeleted;
    @Attribute(required=false)
    private boolean             isObserverTrip;
    /**
     * The dates start at epoch 0 rather than null, and an optional attribute missing from the XML
     * leaves that default in place; the isSubmitted checks pass these values to Utility.isSet.
     */
    @Attribute(required=false)
    private Date                submittedDate = new Date(0L);
    @Attribute(required=false)
    private Date                submittedValidatorDate = new Date(0L);
    @Attribute(required=false)
    private Date                submittedIphcDate = new Date(0L);
    @Attribute(required=false)
    private Date                modifyDate = new Date(0L);

    public String getSkipperUid() { return this.skipperUid; }
    public void setSkipperUid(String value) {
        // The old value is captured before assignment so that listeners receive both values.
        String oldVal = this.skipperUid;
        this.skipperUid = value;
        this.firePropertyChange("SkipperUid", oldVal, this.skipperUid);
    }

    public String getVesselUid() { return this.vesselUid; }
    public void setVesselUid(String value) {
        String oldVal = this.vesselUid;
        this.vesselUid = value;
        // value must be non-null because equals is called on it. A changed id clears the cached
        // vessel and the display text, so the next getVessel call looks the vessel up again;
        // setting the same id keeps both.
        if(!this.vesselUid.equals(oldVal)) {
            this.vessel = null;
            this.setDisplay("");
        }
        this.firePropertyChange("VesselUid", oldVal, this.vesselUid);
    }

    public IEntity getVessel() {
        // Looks up the vessel only when nothing is cached and an id is set; while the lookup
        // yields null, each call repeats it.
        if(this.vessel == null && this.getVesselUid().length() > 0)
            this.vessel = ListItem.get(MyApplication.ListItemInfos.VesselGhl.getType(), this.getVesselUid());
        return vessel;
    }

    public int getTripNumber() { return this.tripNumber; }
    public void setTripNumber(int value) {
        int oldVal = this.tripNumber;
        this.tripNumber = value;
        this.firePropertyChange("TripNumber", oldVal, this.tripNumber);
    }

    public int getWorkOrder() { return this.workOrder; }
    public void setWorkOrder(int value) {
        int oldVal = this.workOrder;
        this.workOrder = value;
        this.firePropertyChange("WorkOrder", oldVal, this.workOrder);
    }

    public boolean isSubmitted() { return Utility.isSet(this.submittedDate); }
    public Date getSubmittedDate() { return this.submittedDate; }
    public void setSubmittedDate(Date value) {
        Date oldVal = this.submittedDate;
        this.submittedDate = value;
        this.firePropertyChange("SubmittedDate", oldVal, this.submittedDate);
    }

    public boolean isSubmittedValidator() { return Utility.isSet(this.submittedValidatorDate); }
    public Date getSubmittedValidatorDate() { return this.submittedValidatorDate; }
    public void setSubmittedValidatorDate(Date value) {
        Date oldVal = this.submittedValidatorDate;
        this.submittedValidatorDate = value;
        this.firePropertyChange("SubmittedValidatorDate", oldVal, this.submittedValidatorDate);
    }

    public boolean isSubmittedIphc() { return Utility.isSet(this.submittedIphcDate); }
    public Date getSubmittedIphcDate() { return this.submittedIphcDate; }
    public void setSubmittedIphcDate(Date value) {
        Date oldVal = this.submittedIphcDate;
        this.submittedIphcDate = value;
        this.firePropertyChange("SubmittedIphcDate", oldVal, this.submittedIphcDate);
    }

    public Date getModifyDate() { return this.modifyDate; }
    public void setModifyDate(Date value) {
        Date oldVal = this.modifyDate;
        this.modifyDate = value;
        this.firePropertyChange("ModifyDate", oldVal, this.modifyDate);
    }

    public boolean getIsDeleted() { return this.isDeleted; }
    public void setIsDeleted(boolean value) {
        boolean oldVal = this.isDeleted;
        this.isDeleted = value;
        this.firePropertyChange("IsDeleted", oldVal, this.isDeleted);
    }

    public boolean getIsObserverTrip() { return this.isObserverTrip; }
    public void setIsObserverTrip(boolean value) {
        boolean oldVal = this.isObserverTrip;
        this.isObserverTrip = value;
        this.firePropertyChange("IsObserverTrip", oldVal, this.isObserverTrip);
    }

    @Override
    public int compareTo(IEntity entity) {
        // entity must be a TripMetaData or the cast throws ClassCastException. The operands are
        // swapped so that a later created value sorts first; work order breaks ties and is passed
        // with the same swapped operands.
        TripMetaData toTrip = (TripMetaData)entity;
        if(!this.getCreated().equals(toTrip.getCreated())) {
            return toTrip.getCreated().compareTo(this.getCreated());
        }
        return Utility.compare(toTrip.getWorkOrder(), this.getWorkOrder());
    }

    public static List<TripMetaData> getAllBySkipper(String skipperUid) {
        // Delegates with includeDeleted false, so deleted trips are left out.
        return TripMetaData.getAllBySkipper(skipperUid, false);
    }

    public static List<TripMetaData> getAllBySkipper(String skipperUid, boolean includeDeleted) {
        List<TripMetaData> trips = TripMetaData.getAll(true);
        // Walks backward so that removing index i does not shift items still to be visited; for
        // example, with three trips, removing index 2 leaves indices 0 and 1 in place. skipperUid
        // must be non-null, and deleted trips are dropped unless includeDeleted is true.
        for (int i = trips.size() - 1; i >= 0; i--)
           if ((!includeDeleted && trips.get(i).getIsDeleted()) || !skipperUid.equals(trips.get(i).getSkipperUid()))
               trips.remove(i);

        return trips;
    }

    public static List<TripMetaData> getAllAtSeaObserver() {
        // Keeps only trips with the observer flag set; there is no skipper or deletion filter, so
        // deleted observer trips stay in the list.
        List<TripMetaData> trips = TripMetaData.getAll(true);
        for (int i = trips.size() - 1; i >= 0; i--)
            if (!trips.get(i).getIsObserverTrip())
                trips.remove(i);

        return trips;
    }

    /**
     * Reads stored Trip records as TripMetaData. Any failure, including a failed cast, is logged
     * and gives an empty list.
     */
    public static List<TripMetaData> getAll(boolean deserialize) {
        try {
            // Records are stored under the Trip class name but read back as TripMetaData;
            // deserialize is passed through unchanged.
            List<IEntity> list = EntityDataSource.getAll(Trip.class.getName(), TripMetaData.class.getName(), deserialize);
            List<TripMetaData> trips = new ArrayList<>();
            for (IEntity item : list)
                trips.add((TripMetaData)item);
            return trips;
        }
        catch (Exception e) {
            Log.e("TripsMetaData","getAll Failed", e);
            return new ArrayList<>();
        }
    }

    @Override
    public void save() { }
}

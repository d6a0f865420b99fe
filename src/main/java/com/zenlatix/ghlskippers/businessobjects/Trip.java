/*
 * Models one fishing trip as a persisted entity: vessel and skipper references, submission dates,
 * tab and hail numbers, and four observable child lists (gears, set hauls, target species, baits).
 * Each list is built with this trip as its second argument, and listChanged re-fires list events
 * as property changes under the list's name. validate() returns errors that block saving, while
 * warnings() reports missing information. saveSynchronous writes a row of summary attributes per
 * field, and getAll(false) reads those same names back so trips can be listed without full
 * deserialization. Backup helpers list and resolve files under the entity's backup path, sorted by
 * name.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.EntityAttribute;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.UserData;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.businessobjects.VeryObservableList;
import com.zenlatix.amrbase.data.EntityAttributeDataSource;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.FileUtility;
import com.zenlatix.amrbase.utility.SecurityUtility;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 ************************************************************************************************
 * Skipper Trip
 ************************************************************************************************
 */
@Root(strict = false)
public class Trip extends Entity implements IListChangedListener
{
  /**
   * getTotaledCatches treats this value as "every area" instead of comparing it with a set's GMU.
   */
  public static final String FILTER_AREA_ALL = "ALL";
  /**
   * Empty means no vessel: getVessel and getVesselIphc skip the lookup when the length is 0.
   */
  @Attribute
  private String vesselUid = "";
  @Attribute
  private String skipperUid = "";
  @Attribute(required = false)
  private String observerUid = "";
  @Attribute
  private Date createDate = new Date();
  @Attribute(required = false)
  private Date modifyDate = new Date();
  /**
   * Defaults to the epoch, not null; isSubmitted passes it to Utility.isSet, and saveSynchronous
   * stores its millisecond value as text, e.g. "0" for the default.
   */
  @Attribute(required = false)
  private Date submittedDate = new Date(0);
  @Attribute(required = false)
  private Date submittedValidatorDate = new Date(0);
  @Attribute(required = false)
  private Date submittedIphcDate = new Date(0);
  /**
   * getDisplay shows this value, validate reports 0 as a missing work order, and compareTo uses it
   * as the tie-breaker.
   */
  @Attribute
  private int workOrder = 0;
  @Attribute
  private int fin = 0;
  @Attribute
  private int numberOfCrew = 0;
  /**
   * getGroup returns this as text.
   */
  @Attribute
  private int tripNumber = 0;
  /**
   * getTabNumber joins this with tabNumber2 using a slash and skips whichever part is empty.
   */
  @Attribute
  private String tabNumber1 = "";
  @Attribute
  private String tabNumber2 = "";
  /**
   * joinMultiple drops values of 0 or less, so warnings reports Hail Out missing only when both
   * parts are 0 or less.
   */
  @Attribute
  private int hailOut1 = 0;
  @Attribute
  private int hailOut2 = 0;
  @Attribute
  private int hailIn1 = 0;
  @Attribute
  private int hailIn2 = 0;
  @Element(required = false)
  private String comment = "";
  @Attribute(required = false)
  private int vrn = 0;
  @Attribute(required = false)
  private int sampleNumber = 0;
  @Attribute(required = false)
  private int samplerIdNumber = 0;
  @Attribute(required = false)
  private int halibutLandedWeight = 0;
  @Attribute(required = false)
  private int validationNumber = 0;
  @Attribute(required = false)
  private Date sampleDate = new Date(0);
  @Attribute(required = false)
  private Date landingDate = new Date(0);
  @Attribute(required = false)
  private String skipperAddress = "";
  @Attribute(required = false)
  private String buyerCode = "";
  @Attribute(required = false)
  private String portCode = "";

  /**
   * Returns the observable list field itself, so callers add to and remove from the trip's own
   * gears.
   */
  public List<Gear> getGears()
  {
    return gears;
  }

  public List<SetHaul> getSetHauls()
  {
    return setHauls;
  }

  public List<TargetSpecies> getTargetSpecies()
  {
    return targetSpecies;
  }

  public List<Bait> getBaits()
  {
    return baits;
  }

  /**
   * && binds tighter than ||, so the lock check applies only to skippers: IPHC and at-sea observer
   * users may edit a locked trip, skippers only an unlocked one, and a null trip is never
   * editable.
   */
  public static boolean isEditable(Trip trip)
  {
    return trip != null && (UserData.isIphc() || UserData.isAtSeaObserver() ||
                            UserData.isSkipper() && !trip.isLocked());
  }

  /**
   * Read by getAllAtSeaObserver to pick observer trips, and saved as its own attribute so the
   * filter works without deserializing.
   */
  @Attribute(required = false)
  private boolean isObserverTrip;
  @Attribute(required = false)
  private boolean isDeleted;

  public String getHash()
  {
    return hash;
  }

  public void setHash(String value)
  {
    this.hash = value;
  }

  @Attribute(required = false)
  private boolean isExported;
  /**
   * Filled from the "Hash" attribute by getAll(false); saveSynchronous writes the MD5 of the
   * serialized trip to that attribute without updating this field.
   */
  @Attribute(required = false)
  private String hash = "";
  /**
   * The first argument is the list name that listChanged passes on as the property name; the
   * set-haul list uses "Sets", not "SetHauls".
   */
  @ElementList(required = false)
  private VeryObservableList<Gear> gears = new VeryObservableList<Gear>("Gears", this);
  @ElementList(required = false)
  private VeryObservableList<SetHaul> setHauls = new VeryObservableList<SetHaul>("Sets", this);
  @ElementList(required = false)
  private VeryObservableList<TargetSpecies> targetSpecies = new VeryObservableList<TargetSpecies>("TargetSpecies", this);
  @ElementList(required = false)
  private VeryObservableList<Bait> baits = new VeryObservableList<Bait>("Baits", this);

  /**
   * Adds species as target if not already added
   * @param speciesUid The species to add
   * @return Did the species get added?
   */
  public boolean addTargetSpecies(String speciesUid)
  {
    // The new TargetSpecies gets size + 1 as its first argument, so with two target species
    // already present it gets 3. A species that is already present leaves the list unchanged.
    if (this.getTargetSpecies(speciesUid) == null)
    {
      this.getTargetSpecies().add(new TargetSpecies(this.getTargetSpecies().size() + 1, speciesUid));
      return true;
    }
    return false;
  }

  public int getVrn()
  {
    return vrn;
  }

  public void setVrn(int value)
  {
    // Each setter in this pattern captures the old value before assigning, so listeners receive
    // both the old and the new value.
    int oldValue = this.vrn;
    this.vrn = value;
    firePropertyChange("Vrn", oldValue, value);
  }

  public int getSampleNumber()
  {
    return sampleNumber;
  }

  public void setSampleNumber(int value)
  {
    int oldValue = this.sampleNumber;
    this.sampleNumber = value;
    firePropertyChange("SampleNumber", oldValue, value);
  }

  public int getSamplerIdNumber()
  {
    return samplerIdNumber;
  }

  public void setSamplerIdNumber(int value)
  {
    int oldValue = this.samplerIdNumber;
    this.samplerIdNumber = value;
    firePropertyChange("SamplerIdNumber", oldValue, value);
  }

  public int getHalibutLandedWeight()
  {
    return halibutLandedWeight;
  }

  public void setHalibutLandedWeight(int value)
  {
    int oldValue = this.halibutLandedWeight;
    this.halibutLandedWeight = value;
    firePropertyChange("HalibutLandedWeight", oldValue, value);
  }

  public int getValidationNumber()
  {
    return validationNumber;
  }

  public void setValidationNumber(int value)
  {
    int oldValue = this.validationNumber;
    this.validationNumber = value;
    firePropertyChange("ValidationNumber", oldValue, value);
  }

  public Date getSampleDate()
  {
    return sampleDate;
  }

  public void setSampleDate(Date value)
  {
    Date oldValue = this.sampleDate;
    this.sampleDate = value;
    firePropertyChange("SampleDate", oldValue, value);
  }

  public Date getLandingDate()
  {
    return landingDate;
  }

  public void setLandingDate(Date value)
  {
    Date oldValue = this.landingDate;
    this.landingDate = value;
    firePropertyChange("LandingDate", oldValue, value);
  }

  public String getSkipperAddress()
  {
    return skipperAddress;
  }

  public void setSkipperAddress(String value)
  {
    String oldValue = this.skipperAddress;
    this.skipperAddress = value;
    firePropertyChange("SkipperAddress", oldValue, value);
  }

  public String getBuyerCode()
  {
    return buyerCode;
  }

  public void setBuyerCode(String value)
  {
    String oldValue = this.buyerCode;
    this.buyerCode = value;
    firePropertyChange("BuyerCode", oldValue, value);
  }

  public String getPortCode()
  {
    return portCode;
  }

  public void setPortCode(String value)
  {
    String oldValue = this.portCode;
    this.portCode = value;
    firePropertyChange("PortCode", oldValue, value);
  }

  public String getVesselUid()
  {
    return vesselUid;
  }

  public void setVesselUid(String vesselUid)
  {
    String oldValue = this.vesselUid;
    this.vesselUid = vesselUid;
    // Clear cached entity.
    if (!vesselUid.equals(oldValue))
    {
      this.vessel = null;
      this.setDisplay("");
    }
    firePropertyChange("VesselUid", oldValue, this.vesselUid);
  }

  public String getVesselDisplay()
  {
    return this.getVessel() == null ? "" : this.getVessel().getDisplay();
  }

  /**
   * Lazy cache for getVessel; setVesselUid clears it whenever the uid changes.
   */
  private IEntity vessel;

  public IEntity getVessel()
  {
    // The lookup runs only when nothing is cached and a uid is set. If ListItem.get returns null,
    // the lookup is tried again on the next call.
    if (this.vessel == null && this.getVesselUid().length() > 0)
    {
      this.vessel = ListItem.get(MyApplication.ListItemInfos.VesselGhl.getType(), this.getVesselUid());
    }
    return this.vessel;
  }

  /**
   * Not cached: each call looks the same uid up again, in the IPHC vessel list instead of the GHL
   * one.
   */
  public IEntity getVesselIphc()
  {
    return this.getVesselUid().length() > 0 ? ListItem.get(MyApplication.ListItemInfos.VesselIphc.getType(), this.getVesselUid()) : null;
  }

  public String getSkipperUid()
  {
    return skipperUid;
  }

  public void setSkipperUid(String skipperUid)
  {
    String oldValue = this.skipperUid;
    this.skipperUid = skipperUid;
    // Clear cached entity.
    if (!skipperUid.equals(oldValue))
    {
      this.skipper = null;
      this.setDisplay("");
    }
    firePropertyChange("SkipperUid", oldValue, this.skipperUid);
  }

  private IEntity skipper;

  public IEntity getSkipper()
  {
    if (this.skipper == null && this.getSkipperUid().length() > 0)
    {
      this.skipper = ListItem.get(MyApplication.ListItemInfos.Skipper.getType(), this.getSkipperUid());
    }
    return this.skipper;
  }

  public String getObserverUid()
  {
    return observerUid;
  }

  public void setObserverUid(String observerUid)
  {
    String oldValue = this.observerUid;
    this.observerUid = observerUid;
    firePropertyChange("ObserverUid", oldValue, observerUid);
  }

  /**
   * An IPHC submission alone does not lock the trip; only the skipper submission or the validator
   * submission does.
   */
  public boolean isLocked()
  {
    return isSubmitted() || isSubmittedValidator();
  }

  public boolean isSubmitted()
  {
    return Utility.isSet(this.getSubmittedDate());
  }

  public Date getSubmittedDate()
  {
    return submittedDate;
  }

  public void setSubmittedDate(Date value)
  {
    Date oldValue = this.submittedDate;
    this.submittedDate = value;
    firePropertyChange("SubmittedDate", oldValue, value);
  }

  public boolean isSubmittedValidator()
  {
    return Utility.isSet(this.getSubmittedValidatorDate());
  }

  public Date getSubmittedValidatorDate()
  {
    return submittedValidatorDate;
  }

  public void setSubmittedValidatorDate(Date value)
  {
    Date oldValue = this.submittedValidatorDate;
    this.submittedValidatorDate = value;
    firePropertyChange("SubmittedValidatorDate", oldValue, value);
  }

  public boolean getIsExported()
  {
    return this.isExported;
  }
  public void setIsExported(boolean value)
  {
    boolean oldValue = this.isExported;
    this.isExported = value;
    firePropertyChange("IsExported", oldValue, value);
  }

  public boolean isSubmittedIphc()
  {
    return Utility.isSet(this.getSubmittedIphcDate());
  }

  public Date getSubmittedIphcDate()
  {
    return submittedIphcDate;
  }

  public void setSubmittedIphcDate(Date value)
  {
    Date oldValue = this.submittedIphcDate;
    this.submittedIphcDate = value;
    firePropertyChange("SubmittedIphcDate", oldValue, value);
  }

  public int getWorkOrder()
  {
    return workOrder;
  }

  /**
   * The display is reset only when the value changes. getDisplay is built from the work order, and
   * fin, crew count and trip number reset it the same way.
   */
  public void setWorkOrder(int workOrder)
  {
    int oldValue = this.workOrder;
    this.workOrder = workOrder;
    if (workOrder != oldValue)
    {
      this.setDisplay("");
    }
    firePropertyChange("WorkOrder", oldValue, this.workOrder);
  }

  public int getFin()
  {
    return fin;
  }

  public void setFin(int fin)
  {
    int oldValue = this.fin;
    this.fin = fin;
    if (fin != oldValue)
    {
      this.setDisplay("");
    }
    firePropertyChange("Fin", oldValue, this.fin);
  }

  public int getNumberOfCrew()
  {
    return numberOfCrew;
  }

  public void setNumberOfCrew(int numberOfCrew)
  {
    int oldValue = this.numberOfCrew;
    this.numberOfCrew = numberOfCrew;
    if (numberOfCrew != oldValue)
    {
      this.setDisplay("");
    }
    firePropertyChange("NumberOfCrew", oldValue, this.numberOfCrew);
  }

  public int getTripNumber()
  {
    return tripNumber;
  }

  public void setTripNumber(int tripNumber)
  {
    int oldValue = this.tripNumber;
    this.tripNumber = tripNumber;
    if (tripNumber != oldValue)
    {
      this.setDisplay("");
    }
    firePropertyChange("TripNumber", oldValue, this.tripNumber);
  }

  public String getTabNumber()
  {
    // For example, "12" and "" give "12", and "12" and "34" give "12/34".
    return joinMultiple(new String[]{tabNumber1, tabNumber2});
  }

  public String getTabNumber1()
  {
    return tabNumber1;
  }

  public void setTabNumber1(String value)
  {
    String oldValue = this.tabNumber1;
    this.tabNumber1 = value;
    firePropertyChange("TabNumber1", oldValue, value);
    // A second event is fired for the joined TabNumber. Its old value is rebuilt from the old
    // first part and the current second part, so listeners bound to the combined value see the
    // actual change.
    firePropertyChange("TabNumber", joinMultiple(new String[]{oldValue, this.tabNumber2}), this.getTabNumber());
  }

  public String getTabNumber2()
  {
    return tabNumber2;
  }

  public void setTabNumber2(String value)
  {
    String oldValue = this.tabNumber2;
    this.tabNumber2 = value;
    firePropertyChange("TabNumber2", oldValue, value);
    firePropertyChange("TabNumber", joinMultiple(new String[]{this.tabNumber1, oldValue}), this.getTabNumber());
  }

  public String getHailOut()
  {
    // For example, hail out parts 5 and 0 give "5", and 0 and 0 give "", which warnings reports as
    // missing.
    return joinMultiple(new int[]{this.hailOut1, this.hailOut2});
  }

  public int getHailOut1()
  {
    return hailOut1;
  }

  public void setHailOut1(int value)
  {
    int oldValue = this.hailOut1;
    this.hailOut1 = value;
    firePropertyChange("HailOut1", oldValue, value);
    // The old joined value uses the old first part with the unchanged second part, mirroring the
    // tab number setters.
    firePropertyChange("HailOut", joinMultiple(new int[]{oldValue, this.hailOut2}), this.getHailOut());
  }

  public int getHailOut2()
  {
    return hailOut2;
  }

  public void setHailOut2(int value)
  {
    int oldValue = this.hailOut2;
    this.hailOut2 = value;
    firePropertyChange("HailOut2", oldValue, value);
    // Same as setHailOut1, but the old value goes in the second slot of the join.
    firePropertyChange("HailOut", joinMultiple(new int[]{this.hailOut1, oldValue}), this.getHailOut());
  }

  public String getHailIn()
  {
    return joinMultiple(new int[]{this.hailIn1, this.hailIn2});
  }

  public int getHailIn1()
  {
    return hailIn1;
  }

  public void setHailIn1(int value)
  {
    int oldValue = this.hailIn1;
    this.hailIn1 = value;
    firePropertyChange("HailIn1", oldValue, value);
    // Fires the joined HailIn change after the HailIn1 change, so combined displays refresh in the
    // same pass.
    firePropertyChange("HailIn", joinMultiple(new int[]{oldValue, this.hailIn2}), this.getHailIn());
  }

  public int getHailIn2()
  {
    return hailIn2;
  }

  public void setHailIn2(int value)
  {
    int oldValue = this.hailIn2;
    this.hailIn2 = value;
    firePropertyChange("HailIn2", oldValue, value);
    // The old joined value keeps the current first part and the old second part.
    firePropertyChange("HailIn", joinMultiple(new int[]{this.hailIn1, oldValue}), this.getHailIn());
  }

  public String getComment()
  {
    return comment;
  }

  public void setComment(String value)
  {
    String oldValue = this.comment;
    this.comment = value;
    firePropertyChange("Comment", oldValue, value);
  }

  public Date getCreateDate()
  {
    return createDate;
  }

  public Date getModifyDate()
  {
    return modifyDate;
  }

  public void setModifyDate(Date value)
  {
    Date oldValue = this.modifyDate;
    this.modifyDate = value;
    firePropertyChange("ModifyDate", oldValue, value);
  }

  public boolean getIsDeleted()
  {
    return this.isDeleted;
  }

  public void setIsDeleted(boolean value)
  {
    boolean oldValue = this.isDeleted;
    this.isDeleted = value;
    firePropertyChange("IsDeleted", oldValue, value);
  }

  public boolean getIsObserverTrip()
  {
    return this.isObserverTrip;
  }

  public void setIsObserverTrip(boolean value)
  {
    boolean oldValue = this.isObserverTrip;
    this.isObserverTrip = value;
    firePropertyChange("IsObserverTrip", oldValue, value);
  }

  /**
   * Serialized as the "display" attribute; returns the work order as text, so a trip without a
   * work order shows "0".
   */
  @Attribute(name = "display", required = false)
  public String getDisplay()
  {
    return "" + this.getWorkOrder();
  }

  /**
   * Groups trips by trip number as text, e.g. 3 becomes "3".
   */
  public String getGroup()
  {
    return "" + this.getTripNumber();
  }

  /**
   * Set Entity to clean. Sub-entities too.
   */
  public void setClean()
  {
    // Clears this entity and each of the four child lists, so getIsDirty returns false until the
    // next change.
    super.setClean();
    gears.setClean();
    setHauls.setClean();
    targetSpecies.setClean();
    baits.setClean();
  }

  /**
   * Does this Entity or any of its sub-entities need saved.
   * @return Unsaved changes exist?
   */
  public boolean getIsDirty()
  {
    // The trip counts as dirty when either its own fields or any of the four child lists have
    // unsaved changes.
    return super.getIsDirty() || gears.getIsDirty() || setHauls.getIsDirty() || 
      targetSpecies.getIsDirty() || baits.getIsDirty();
  }

  /** Are there any errors preventing the Trip from being saved?
   * @return Trip has errors?
   */
  public boolean hasErrors()
  {
    // Runs the full validate on each call; warnings never affect this result.
    return this.validate().size() > 0;
  }

  /**
   * Validate the trip for save.
   */
  public List<ValidationItem> validate()
  {
    // Trip-level errors come first, then child errors in this order: gears, target species, baits,
    // set hauls.
    List<ValidationItem> errors = new ArrayList<ValidationItem>();
    try
    {
      // Each number seen for the first time goes into setNumbers or haulNumbers. A repeat goes
      // into the duplicate list only once, so three sets numbered 2 still give one error. Numbers
      // of 0 or less are ignored.
      List<Integer> setNumbers = new ArrayList<Integer>(this.setHauls.size());
      List<Integer> haulNumbers = new ArrayList<Integer>(this.setHauls.size());
      List<Integer> duplicateSetNumbers = new ArrayList<Integer>(this.setHauls.size());
      List<Integer> duplicateHaulNumbers = new ArrayList<Integer>(this.setHauls.size());
      for (SetHaul setHaul : this.setHauls)
      {
        if (setHaul.getSetNumber() > 0)
        {
          if (!setNumbers.contains(setHaul.getSetNumber()))
          {
            setNumbers.add(setHaul.getSetNumber());
          }
          else if (!duplicateSetNumbers.contains(setHaul.getSetNumber()))
          {
            duplicateSetNumbers.add(setHaul.getSetNumber());
          }
        }
        if (setHaul.getHaulNumber() > 0)
        {
          if (!haulNumbers.contains(setHaul.getHaulNumber()))
          {
            haulNumbers.add(setHaul.getHaulNumber());
          }
          else if (!duplicateHaulNumbers.contains(setHaul.getHaulNumber()))
          {
            duplicateHaulNumbers.add(setHaul.getHaulNumber());
          }
        }
      }
      if (this.getWorkOrder() == 0)
      {
        errors.add(new ValidationItem(this, "WorkOrder", "Work Order is missing", "Trip Details"));
      }
      for (int number : duplicateSetNumbers)
      {
        errors.add(new ValidationItem(this, "SetNum", "Set number duplicated: " + number, "Trip Details"));
      }
      for (int number : duplicateHaulNumbers)
      {
        errors.add(new ValidationItem(this, "HaulNum", "Haul number duplicated: " + number, "Trip Details"));
      }
      // Child validation is delegated to each child's own validate, and its items are appended as
      // returned.
      for (Gear gear : this.getGears())
      {
        errors.addAll(gear.validate());
      }
      for (TargetSpecies ts : this.getTargetSpecies())
      {
        errors.addAll(ts.validate());
      }
      for (Bait bait : this.getBaits())
      {
        errors.addAll(bait.validate());
      }
      for (SetHaul setHaul : this.getSetHauls())
      {
        errors.addAll(setHaul.validate());
      }
    }
    catch (Exception ex)
    {
      // An exception stops validation and is logged, and the items gathered so far are still
      // returned, so the list may be partial.
      Log.e("Trip", "Validate", ex);
    }
    return errors;
  }

  /**
   * Check trip for missing information.
   * @return Missing elements
   */
  public List<ValidationItem> warnings()
  {
    // Finds missing data, not blocking errors; results come back in the same ValidationItem form
    // as validate.
    List<ValidationItem> errors = new ArrayList<ValidationItem>();
    try
    {
      if (this.getVessel() == null)
      {
        errors.add(new ValidationItem(this, "Vessel", "Vessel is missing", "Trip Details"));
      }
      if (this.getHailIn().length() == 0)
      {
        errors.add(new ValidationItem(this, "HailIn", "Hail In is missing", "Trip Details"));
      }
      if (this.getHailOut().length() == 0)
      {
        errors.add(new ValidationItem(this, "HailOut", "Hail Out is missing", "Trip Details"));
      }
      // The gap check is skipped when there are no sets and for at-sea observer users.
      if (this.getSetHauls().size() > 0 && !UserData.isAtSeaObserver())
      {
        // The arrays are at least as long as the number of sets, and longer when a higher number
        // appears. Sets 1, 2 and 5 give length 5 and report "3, 4"; three sets numbered 1, 2 and 0
        // give length 3 and report "3".
        int maxSetNumber = this.getSetHauls().size();
        int maxHaulNumber = this.getSetHauls().size();
        for (SetHaul setHaul : this.getSetHauls())
        {
          maxSetNumber = Math.max(maxSetNumber, setHaul.getSetNumber());
          maxHaulNumber = Math.max(maxHaulNumber, setHaul.getHaulNumber());
        }
        boolean sets[] = new boolean[maxSetNumber];
        boolean hauls[] = new boolean[maxHaulNumber];
        for (SetHaul setHaul : this.getSetHauls())
        {
          // Only numbers above 0 are marked, shifted down by one for zero-based indexes.
          if (setHaul.getSetNumber() > 0) sets[setHaul.getSetNumber() - 1] = true;
          if (setHaul.getHaulNumber() > 0) hauls[setHaul.getHaulNumber() - 1] = true;
        }
        StringBuilder missingSets = new StringBuilder();
        StringBuilder missingHauls = new StringBuilder();
        // Indexes are shifted back up by one, so the message lists numbers starting at 1,
        // separated by commas.
        for (int index = 0; index < sets.length; index++)
        {
          if (!sets[index])
          {
            if (missingSets.length() > 0) missingSets.append(", ");
            missingSets.append(index + 1);
          }
        }
        if (missingSets.length() > 0)
        {
          errors.add(new ValidationItem(this, "SetNum", "Missing set numbers: " + missingSets, "Trip Details"));
        }
        for (int index = 0; index < hauls.length; index++)
        {
          if (!hauls[index])
          {
            if (missingHauls.length() > 0) missingHauls.append(", ");
            missingHauls.append(index + 1);
          }
        }
        if (missingHauls.length() > 0)
        {
          errors.add(new ValidationItem(this, "HaulNum", "Missing haul numbers: " + missingHauls, "Trip Details"));
        }
      }
      // Child warnings are appended in the same order used by validate.
      for (Gear gear : this.getGears())
      {
        errors.addAll(gear.warnings());
      }
      for (TargetSpecies ts : this.getTargetSpecies())
      {
        errors.addAll(ts.warnings());
      }
      for (Bait bait : this.getBaits())
      {
        errors.addAll(bait.warnings());
      }
      for (SetHaul setHaul : this.getSetHauls())
      {
        errors.addAll(setHaul.warnings());
      }
      // Added last, after all child warnings.
      if (this.getTargetSpecies().size() == 0)
      {
        errors.add(new ValidationItem(this, "TargetSpecies", "Target Species is missing", "Trip Details"));
      }
    }
    catch (Exception ex)
    {
      // As in validate, an exception is logged and the partial list is still returned.
      Log.e("Trip", "Validate", ex);
    }
    return errors;
  }

  public TargetSpecies getTargetSpecies(String speciesUid)
  {
    // positionByUid gives an index into the given list, and any position outside the list gives
    // null. getBait, getGear and getSetHaul follow the same lookup.
    int position = positionByUid(this.getTargetSpecies(), speciesUid);
    if (position >= 0 && position < this.getTargetSpecies().size())
    {
      return this.getTargetSpecies().get(position);
    }
    else
    {
      return null;
    }
  }

  public Bait getBait(String baitUid)
  {
    int position = positionByUid(this.getBaits(), baitUid);
    if (position >= 0 && position < this.getBaits().size())
    {
      return this.getBaits().get(position);
    }
    else
    {
      return null;
    }
  }

  public Gear getGear(String gearUid)
  {
    int position = positionByUid(this.getGears(), gearUid);
    if (position >= 0 && position < this.getGears().size())
    {
      return this.getGears().get(position);
    }
    else
    {
      return null;
    }
  }

  /**
   * Get matching Set.
   * @param setUid Set id
   * @return Matching set
   */
  public SetHaul getSetHaul(String setUid)
  {
    int position = positionByUid(this.getSetHauls(), setUid);
    if (position >= 0 && position < this.getSetHauls().size())
    {
      return this.getSetHauls().get(position);
    }
    else
    {
      return null;
    }
  }

  /**
   * Make a new set from the previous set.
   * @param prevSetHaul Set whose catch species are copied to the new set
   * @return Inserted set
   */
  public SetHaul makeNewSetHaul(SetHaul prevSetHaul)
  {
    // Only species uids are copied from the previous set, into new Catch objects, so the new set
    // lists the same species with no counts. prevSetHaul must be non-null.
    SetHaul setHaul = new SetHaul();
    for (Catch setHaulCatch : prevSetHaul.getCatches())
    {
      Catch catchEntity = new Catch(setHaulCatch.getSpeciesUid());
      setHaul.getCatches().add(catchEntity);
    }
    // The set number is one more than the highest so far: sets 1, 2 and 4 give 5, and an empty
    // trip gives 1. The haul number is left unset.
    int maxSetNumber = 0;
    for (SetHaul eachSetHaul : this.getSetHauls())
    {
      if (eachSetHaul.getSetNumber() > maxSetNumber) maxSetNumber = eachSetHaul.getSetNumber();
    }
    setHaul.setSetNumber(maxSetNumber + 1);
    // Gear is preset only when the trip has exactly one gear; with none or several it stays unset.
    if (this.gears.size() == 1)
    {
      setHaul.setGearID(this.gears.get(0).getGearID());
    }
    this.getSetHauls().add(setHaul);
    return setHaul;
  }

  /**
   * Get the total retained catch weight on this trip.
   * @return Total retained weight across all sets.
   */
  public int getTotalRetainedWeight()
  {
    // Sums the int retained weight of every catch in every set, with no area filter.
    int totalRetainedWeight = 0;
    for (SetHaul setHaul : this.getSetHauls())
    {
      for (Catch catchEntity : setHaul.getCatches())
      {
        totalRetainedWeight += catchEntity.getRetainedWeight();
      }
    }
    return totalRetainedWeight;
  }

  /**
   * Get totaled catches by species for the set haul area.
   * @param setHaulArea GMU or All for whole trip.
   * @return Catch group.
   */
  public List<Catch> getTotaledCatches(final String setHaulArea)
  {
    // Results are new Catch objects, one per species in order of first appearance, and are not
    // attached to any set. If species A has retained weight 10 in one set and 15 in another, the
    // result holds one A catch with 25.
    List<Catch> catchGroups = new ArrayList<Catch>();
    for (SetHaul setHaul : this.getSetHauls())
    {
      // The ALL check comes first, so a set's GMU is read only when filtering by a specific area,
      // and it must be non-null then.
      if (FILTER_AREA_ALL.equals(setHaulArea) || setHaul.getCatchAreaGmu().equals(setHaulArea))
      {
        for (Catch eachCatch : setHaul.getCatches())
        {
          // Catches with no weight and no pieces are skipped, so a species with only empty entries
          // gets no group.
          if (eachCatch.totalWeight() > 0 || eachCatch.totalPieces() > 0)
          {
            Catch catchEntity = this.findCatchGroup(eachCatch.getSpeciesUid(), catchGroups);
            catchEntity.setRetainedBait(catchEntity.getRetainedBait() + eachCatch.getRetainedBait());
            catchEntity.setRetainedBaitSubLegal(catchEntity.getRetainedBaitSubLegal() + eachCatch.getRetainedBaitSubLegal());
            catchEntity.setRetainedPieces(catchEntity.getRetainedPieces() + eachCatch.getRetainedPieces());
            catchEntity.setRetainedPiecesSubLegal(catchEntity.getRetainedPiecesSubLegal() + eachCatch.getRetainedPiecesSubLegal());
            catchEntity.setRetainedWeight(catchEntity.getRetainedWeight() + eachCatch.getRetainedWeight());
            catchEntity.setRetainedWeightSubLegal(catchEntity.getRetainedWeightSubLegal() + eachCatch.getRetainedWeightSubLegal());
            catchEntity.setReleasedLiced(catchEntity.getReleasedLiced() + eachCatch.getReleasedLiced());
            catchEntity.setReleasedLicedSubLegal(catchEntity.getReleasedLicedSubLegal() + eachCatch.getReleasedLicedSubLegal());
            catchEntity.setReleasedPieces(catchEntity.getReleasedPieces() + eachCatch.getReleasedPieces());
            catchEntity.setReleasedPiecesSubLegal(catchEntity.getReleasedPiecesSubLegal() + eachCatch.getReleasedPiecesSubLegal());
            catchEntity.setReleasedWeight(catchEntity.getReleasedWeight() + eachCatch.getReleasedWeight());
            catchEntity.setReleasedWeightSubLegal(catchEntity.getReleasedWeightSubLegal() + eachCatch.getReleasedWeightSubLegal());
          }
        }
      }
    }
    return catchGroups;
  }

  /**
   * Find the catch group for a species, adding a new one if none exists.
   * @param speciesUid Used to identify group.
   * @param catchGroups Group of catches identified by species.
   * @return One catch group
   */
  private Catch findCatchGroup(String speciesUid, List<Catch> catchGroups)
  {
    // Linear search by species uid. When none matches, a new empty group is appended to the
    // caller's list and returned, so adding into it updates the list.
    for (Catch catchEntity : catchGroups)
    {
      if (catchEntity.getSpeciesUid().equals(speciesUid))
      {
        return catchEntity;
      }
    }
    Catch newEntity = new Catch(speciesUid);
    catchGroups.add(newEntity);
    return newEntity;
  }

  /**
   * Trip copy.
   * @return Deep copy
   */
  public Trip clone()
  {
    // Builds the copy by serializing this trip and deserializing into a new Trip, whose
    // constructor creates its own child lists.
    Trip clone = new Trip();
    clone.deserialize(this.serialize());
    return clone;
  }

  /**
   * Get Trip.
   * @param tripUid Trip id
   * @return Matching trip
   */
  public static Trip get(String tripUid)
  {
    // The cast assumes the stored entity for this uid is a Trip.
    return (Trip)EntityDataSource.get(tripUid);
  }

  /**
   * Get all Trips.
   * @return Trip container
   */
  public static List<Trip> getAll()
  {
    // Passes true, so every trip is fully deserialized.
    return getAll(true);
  }

  /**
   * Get all Trips by Skipper.
   * @param skipperUid Skipper id
   * @return Container with matching trips
   */
  public static List<Trip> getAllBySkipper(String skipperUid)
  {
    // Leaves out deleted trips and returns summary trips without full deserialization.
    return getAllBySkipper(skipperUid, false, false);
  }

  /**
   * Get all trips by Skipper.
   * @param skipperUid Skipper id
   * @param includeDeletedTrips Ignore or include trips that are marked as deleted?
   * @param deserialize Bring trip info as well or just the trip?
   * @return Container with matching trips
   */
  public static List<Trip> getAllBySkipper(String skipperUid, boolean includeDeletedTrips, boolean deserialize)
  {
    List<Trip> trips = new ArrayList<Trip>();
    for (Trip trip : Trip.getAll(deserialize))
    {
      if (includeDeletedTrips || !trip.getIsDeleted())
      {
        // Exact string match on the skipper uid.
        if (trip != null && trip.getSkipperUid().equals(skipperUid))
        {
          trips.add(trip);
        }
      }
    }
    return trips;
  }

  /**
   * Get all at sea observer trips.
   * @return Container of matching trips
   */
  public static List<Trip> getAllAtSeaObserver()
  {
    // Returns summary trips only; deleted trips are always left out.
    return getAllAtSeaObserver(false);
  }

  /**
   * Returns all at sea observer trips.
   * @return Trips
   */
  public static List<Trip> getAllAtSeaObserver(boolean deserialize)
  {
    List<Trip> trips = new ArrayList<Trip>();
    for (Trip trip : Trip.getAll(deserialize))
    {
      if (trip.getIsObserverTrip() && !trip.getIsDeleted())
      {
        trips.add(trip);
      }
    }
    return trips;
  }

  /**
   * Get all trips.
   * @param deserialize Include trip details?
   * @return Trips
   */
  public static List<Trip> getAll(boolean deserialize)
  {
    // When deserialize is false, each entity's summary fields come from its attribute rows, which
    // saveSynchronous writes under the same names.
    List<IEntity> entities = EntityDataSource.getAll(Trip.class.getName(), deserialize);
    List<Trip> trips = new ArrayList<Trip>();
    for (IEntity entity : entities)
    {
      Trip trip = (Trip)entity;
      if (!deserialize)
      {
        // Get Trip attributes.
        List<EntityAttribute> attributes = EntityAttributeDataSource.getAll(trip.getUid());
        // Legacy data without attributes will not have any attributes. Copy attributes from trip to attributes.
        if (attributes.size() == 0)
        {
          // A trip with no attribute rows is reloaded in full, marked dirty with update
          // suppression off, and saved, so its attributes are written. The full trip takes the
          // summary trip's place in the result.
          trip = Trip.get(trip.getUid());
          trip.setDirty();
          trip.setSuppressUpdate(false);
          trip.save();
        }
        else
        {
          // These go through the public setters, so they fire property changes, and the uid
          // setters clear cached lookups and the display.
          trip.setIsDeleted(EntityAttribute.findBoolean(attributes, trip.getUid(), "IsDeleted"));
          trip.setIsObserverTrip(EntityAttribute.findBoolean(attributes, trip.getUid(), "IsObserverTrip"));
          trip.setSkipperUid(EntityAttribute.findString(attributes, trip.getUid(), "SkipperUid"));
          trip.setVesselUid(EntityAttribute.findString(attributes, trip.getUid(), "VesselUid"));
          trip.setTripNumber(EntityAttribute.findInt(attributes, trip.getUid(), "TripNumber"));
          trip.setWorkOrder(EntityAttribute.findInt(attributes, trip.getUid(), "WorkOrder"));
          trip.setSubmittedDate(EntityAttribute.findDate(attributes, trip.getUid(), "SubmittedDate"));
          trip.setSubmittedIphcDate(EntityAttribute.findDate(attributes, trip.getUid(), "SubmittedIphcDate"));
          trip.setSubmittedValidatorDate(EntityAttribute.findDate(attributes, trip.getUid(), "SubmittedValidatorDate"));
          trip.setIsExported(EntityAttribute.findBoolean(attributes, trip.getUid(), "IsExported"));
          trip.setHash(EntityAttribute.findString(attributes, trip.getUid(), "Hash"));
        }
      }
      trips.add(trip);
    }
    return trips;
  }

  /**
   * Registers a listener so any change fired under "ObsActivities" clears the display.
   */
  public Trip()
  {
    // Reset the display when the observer activities change.
    this.addPropertyChangeListener("ObsActivities", new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent propertyChangeEvent)
      {
        setDisplay("");
      }
    });
  }

  /**
   * Sort ascending by Create date. Lower sort ascending by work order (numerical).
   * @param entity Compare against
   * @return Compare result
   */
  public int compareTo(IEntity entity)
  {
    // Sorts by creation date, and trips created at the same moment are ordered by work order. The
    // argument must be a Trip.
    Trip trip = (Trip)entity;
    return !this.getCreated().equals(trip.getCreated()) ? this.getCreated().compareTo(trip.getCreated()) :
      Utility.compare(this.getWorkOrder(), trip.getWorkOrder());
  }

  /**
   * Sub-entity changed.
   * @param event Change details
   */
  public void listChanged(ListChangedEvent event)
  {
    // Forwards a child-list change as a property change named after the list, e.g. "Sets", with
    // null as the old value and the list as the new value.
    this.firePropertyChange(event.getListName(), null, event.getSourceList());
  }

  /**
   * Combines integer multiples with slashes.
   * @param values Integer multiples to join.
   * @return Join result.
   */
  public String joinMultiple(int... values)
  {
    // Only positive values are joined: (0, 7) gives "7", (3, 7) gives "3/7", and all zeros give
    // "".
    StringBuilder join = new StringBuilder();
    for (int value : values)
    {
      if (value > 0)
      {
        if (join.length() > 0)
        {
          join.append("/");
        }
        join.append(value);
      }
    }
    return join.toString();
  }

  /**
   * Combines string multiples with slashes.
   * @param values String multiples to join.
   * @return Join result.
   */
  public String joinMultiple(String... values)
  {
    // Empty strings are skipped the same way. Each value must be non-null because length is called
    // on it.
    StringBuilder join = new StringBuilder();
    for (String value : values)
    {
      if (value.length() > 0)
      {
        if (join.length() > 0)
        {
          join.append("/");
        }
        join.append(value);
      }
    }
    return join.toString();
  }

  // region Save, Backup

  /**
   * Insert trip into the data source, then backup trip.
   */
  public void save()
  {
    // Uses a 500 delay and makes a backup.
    this.save(false);
  }

  /**
   * Insert trip into the data source, then backup trip.
   *
   * @param supressBackup don't make backup file.
   */
  public void save(boolean supressBackup)
  {

    // 500 is the default delay for every overload that takes no interval.
    this.save(500, supressBackup);
  }

  /**
   * Insert trip into the data source, then backup trip.
   */
  public void save(int delayInterval)
  {
    this.save(delayInterval, false);
  }

  /**
   * Insert trip into the data source, then backup trip.
   *
   * @param supressBackup don't make backup file.
   */
  public void save(int delayInterval, final boolean supressBackup)
  {
    // saveSynchronous is handed to the base delayed save as its callback, so attribute rows are
    // written when that callback runs.
    super.save(delayInterval, o -> saveSynchronous(supressBackup));
  }

  /**
   * Insert trip into the data source, then backup trip.
   *
   * @param supressBackup don't make backup file.
   */
  public void saveSynchronous(boolean supressBackup)
  {
    // The base save runs first, then one attribute row is saved per summary field, named as
    // getAll(false) reads them. Dates are stored as millisecond text, or as empty text when null.
    super.saveSynchronous(supressBackup);
    // Update attributes.
    new EntityAttribute(this.getUid(), "IsDeleted", String.valueOf(this.getIsDeleted())).save();
    new EntityAttribute(this.getUid(), "IsObserverTrip", String.valueOf(this.getIsObserverTrip())).save();
    new EntityAttribute(this.getUid(), "TripNumber", String.valueOf(this.getTripNumber())).save();
    new EntityAttribute(this.getUid(), "WorkOrder", String.valueOf(this.getWorkOrder())).save();
    new EntityAttribute(this.getUid(), "VesselUid", String.valueOf(this.getVesselUid())).save();
    new EntityAttribute(this.getUid(), "SkipperUid", this.getSkipperUid()).save();
    new EntityAttribute(this.getUid(), "SubmittedDate", getSubmittedDate() != null ? String.valueOf(this.getSubmittedDate().getTime()) : "").save();
    new EntityAttribute(this.getUid(), "SubmittedIphcDate", getSubmittedIphcDate() != null ? String.valueOf(this.getSubmittedIphcDate().getTime()) : "").save();
    new EntityAttribute(this.getUid(), "SubmittedValidatorDate", getSubmittedValidatorDate() != null ? String.valueOf(this.getSubmittedValidatorDate().getTime()) : "").save();
    new EntityAttribute(this.getUid(), "IsExported", String.valueOf(this.getIsExported())).save();
    // The hash is computed from the serialized trip as it is at save time.
    new EntityAttribute(this.getUid(), "Hash", SecurityUtility.MD5(this.serialize())).save();
  }

  /**
   * Get trip filenames from most recent to oldest.
   * Each name has size and row number.
   *
   * @return filename array.
   */
  public String[] getBackupFileNames()
  {
    // A null from listFiles gives an empty array.
    File file[] = this.getBackupPath().listFiles();
    if (file == null) return new String[0];
    // Sorted by name, which starts with the backup's date and time, so oldest first.
    Arrays.sort(file);
    String filenames[] = new String[file.length];
    for (int index = 0; index < file.length; index++)
    {
      // Labels read "number - name - size" and are numbered from 1 at the oldest file. After the
      // reverse the newest comes first and keeps the highest number, so three files list as 3, 2,
      // 1.
      filenames[index] = (index + 1) + " - " + file[index].getName().replace(".xml", "") + " - " +
                         FileUtility.FormatBytesToUnits(file[index].length());
    }
    return Utility.reverse(filenames);
  }

  /**
   * Get backup file.
   *
   * @param filename file to resolve path.
   * @return backup file.
   */
  public File getBackupFile(String filename)
  {
    // Resolves the name inside this trip's backup folder.
    return new File(this.getBackupPath(), File.separator + filename);
  }

  /**
   * Get backup file, counting back from the last file in the backup folder.
   *
   * @param retention position from the last file (0 is the last file).
   * @return backup file.
   */
  public File getBackupFile(int retention)
  {
    File file[] = this.getBackupPath().listFiles();
    // Sorted as in getBackupFileNames, so the same number picks the same file.
    Arrays.sort(file);
    // retention 0 picks the newest file and must stay below the file count. With four files,
    // retention 1 gives index 2, the file labelled 3 in getBackupFileNames.
    return file[file.length - 1 - retention];
  }
  // endregion
}

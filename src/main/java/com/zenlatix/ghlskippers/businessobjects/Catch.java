/*
 * Holds one species' catch tallies for a record, each count and weight split into retained, bait,
 * released and liced groups, with a sub-legal twin for each. The tallies are read from and written
 * to XML through Simple XML annotations, and loaded through EntityDataSource by uid or by class
 * name. Each setter stores the new value, clears the stored display when the value changes, then
 * fires property-change events for the raw value, its dash-or-number text and the combined display
 * line. The species entity is looked up lazily from the uid and cached until the uid changes.
 * Warnings, sorting and totals are all derived from the same fields.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Utility;
import com.zenlatix.ghlskippers.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * With strict=false, Simple XML skips XML attributes and elements that have no mapped field here,
 * so extra data in a stored record does not make reading fail.
 */
@Root(strict=false)
public class Catch extends Entity implements IListChangedListener {

    //region Private Fields

    @Attribute
    private String speciesUid;
    @Attribute
    private int retainedPieces;
    @Attribute
    private int retainedBait;
    @Attribute
    private int releasedPieces;
    @Attribute
    private int releasedLiced;
    @Attribute
    private int retainedPiecesSubLegal;
    @Attribute
    private int retainedBaitSubLegal;
    @Attribute
    private int releasedPiecesSubLegal;
    @Attribute
    private int releasedLicedSubLegal;
    /**
     * Weights, kept as whole numbers like the counts; totalWeight adds these four.
     */
    @Attribute
    private int retainedWeight;
    @Attribute
    private int releasedWeight;
    @Attribute
    private int retainedWeightSubLegal;
    @Attribute
    private int releasedWeightSubLegal;

    /**
     * Cache for getSpecies. It has no annotation, so it is never written to XML; it is filled on
     * first use and set back to null by setSpeciesUid when the uid changes.
     */
    private IEntity species;

    //endregion Private Fields

    //region Static Methods

    public static Catch get(String uid) { return (Catch)EntityDataSource.get(uid); }

    /**
     * Same as getAll(true): entities are loaded with deserialize set.
     */
    public static List<Catch> getAll() { return getAll(true); }

    /**
     * Looks up every stored entity under this class's full name and casts each to Catch, so the
     * store must hold only Catch objects under that key. An empty store gives an empty list, never
     * null.
     */
    public static List<Catch> getAll(boolean deserialize) {

        List<IEntity> iEntities = EntityDataSource.getAll(Catch.class.getName(), deserialize);
        List<Catch> retList = new ArrayList<>();
        for(IEntity iEntity:iEntities) retList.add((Catch)iEntity);
        return retList;
    }

    //endregion Static Methods

    //region Constructors

    public Catch() {
        // Starts with an empty uid rather than null, so getSpecies skips the lookup and the string
        // switch and equals calls below do not hit a null uid.
        speciesUid = "";
        retainedPieces = 0;
        retainedBait = 0;
        releasedPieces = 0;
        releasedLiced = 0;
        retainedPiecesSubLegal = 0;
        retainedBaitSubLegal = 0;
        releasedPiecesSubLegal = 0;
        releasedLicedSubLegal = 0;
        retainedWeight = 0;
        releasedWeight = 0;
        retainedWeightSubLegal = 0;
        releasedWeightSubLegal = 0;
    }

    /**
     * Only the uid is set; every count and weight keeps Java's default of zero. No change events
     * are fired.
     */
    public Catch(String speciesUid) {
        this.speciesUid = speciesUid;
    }

    /**
     * The argument order is not the field order: each group takes weight first, then pieces, then
     * bait or liced. Fields are assigned directly, so no change events fire and the stored display
     * is not cleared.
     */
    public Catch(String speciesUid, int retainedWeight, int retainedPieces, int retainedBait, int releasedWeight, int releasedPieces, int releasedLiced,
                 int retainedWeightSubLegal, int retainedPiecesSubLegal, int retainedBaitSubLegal, int releasedWeightSubLegal, int releasedPiecesSubLegal,
                 int releasedLicedSubLegal) {
        this.speciesUid = speciesUid;
        this.retainedWeight = retainedWeight;
        this.retainedPieces = retainedPieces;
        this.retainedBait = retainedBait;
        this.releasedWeight = releasedWeight;
        this.releasedPieces = releasedPieces;
        this.releasedLiced = releasedLiced;
        this.retainedWeightSubLegal = retainedWeightSubLegal;
        this.retainedPiecesSubLegal = retainedPiecesSubLegal;
        this.retainedBaitSubLegal = retainedBaitSubLegal;
        this.releasedWeightSubLegal = releasedWeightSubLegal;
        this.releasedPiecesSubLegal = releasedPiecesSubLegal;
        this.releasedLicedSubLegal = releasedLicedSubLegal;
    }

    //endregion Constructors

    //region Methods

    // Fixed sort position of the main species; -1 for all other species.
    public int getMainSpeciesOrder() {
                // A switch on a String calls hashCode on the uid, so a null uid throws here. Any
                // uid other than the three listed gives -1, and compareTo treats that as not a
                // main species.
                switch (getSpeciesUid()) {
                    case "87dc325d-a4a1-455f-8f29-0acf96939960":
                        return 0;
                    case "28169a30-b4ed-4a70-8fc5-1afd7703789e":
                        return 1;
                    case "8ae5e082-98a2-4a62-9365-a11cdeaf11bd":
                        return 2;
                    default:
                        return -1;
        }
    }

    /**
     * True only for the three uids with an order of 0, 1 or 2.
     */
    public boolean isMainSpecies() {return getMainSpeciesOrder() >= 0;}

    /**
     * Uses the same uid that getMainSpeciesOrder places first (order 0).
     */
    public boolean isHalibut() {return getSpeciesUid().equals("87dc325d-a4a1-455f-8f29-0acf96939960");}

    /**
     * True when the uid is found in the SpeciesRockfish list, so membership depends on that list's
     * contents and not on any constant in this class.
     */
    public boolean isRockfish() {return ListItem.get(MyApplication.ListItemInfos.SpeciesRockfish.getType(), getSpeciesUid()) != null;}

    public String getSpeciesUid() {
        return speciesUid;
    }
    public void setSpeciesUid(String val) {

        // Both old values are taken before the assignment, so the Display event can carry the text
        // from before and after the change.
        String oldSpeciesUid = speciesUid;
        String oldDisplay = getDisplay();
        this.speciesUid = val;
        // val must not be null, since equals is called on it. When the uid really changes, the
        // cached species is dropped so the next getSpecies call looks it up again under the new
        // uid.
        if(!val.equals(oldSpeciesUid)) {
            setDisplay("");
            species = null;
        }
        // Both events fire even when the value did not change.
        firePropertyChange("SpeciesUid", oldSpeciesUid, speciesUid);
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    /**
     * An empty uid never triggers a lookup and gives null. A uid not found in the Species list
     * also gives null, and because null is what gets cached, the lookup is retried on every call.
     */
    public IEntity getSpecies() {
        if(species == null && getSpeciesUid().length() > 0)
            species = ListItem.get(MyApplication.ListItemInfos.Species.getType(), getSpeciesUid());
        return species;
    }

    /**
     * Zero shows as "-" and any other value, negatives included, as its number; for example 0
     * gives "-" and 7 gives "7".
     */
    public String getRetainedWeightDisplay() { return retainedWeight == 0 ? "-" : "" + retainedWeight; }
    public String getRetainedPiecesDisplay() { return retainedPieces == 0 ? "-" : "" + retainedPieces; }
    public String getRetainedBaitDisplay() { return retainedBait == 0 ? "-" : "" + retainedBait; }
    public String getReleasedWeightDisplay() { return releasedWeight == 0 ? "-" : "" + releasedWeight; }
    public String getReleasedPiecesDisplay() { return releasedPieces == 0 ? "-" : "" + releasedPieces; }
    public String getReleasedLicedDisplay() { return releasedLiced == 0 ? "-" : "" + releasedLiced; }
    public String getRetainedWeightSubLegalDisplay() { return retainedWeightSubLegal == 0 ? "-" : "" + retainedWeightSubLegal; }
    public String getRetainedPiecesSubLegalDisplay() { return retainedPiecesSubLegal == 0 ? "-" : "" + retainedPiecesSubLegal; }
    public String getRetainedBaitSubLegalDisplay() { return retainedBaitSubLegal == 0 ? "-" : "" + retainedBaitSubLegal; }
    public String getReleasedWeightSubLegalDisplay() { return releasedWeightSubLegal == 0 ? "-" : "" + releasedWeightSubLegal; }
    public String getReleasedPiecesSubLegalDisplay() { return releasedPiecesSubLegal == 0 ? "-" : "" + releasedPiecesSubLegal; }
    public String getReleasedLicedSubLegalDisplay() { return releasedLicedSubLegal == 0 ? "-" : "" + releasedLicedSubLegal; }

    public int getRetainedPieces() {
        return retainedPieces;
    }
    /**
     * Every setter below follows this pattern: take the old value and old display, assign, clear
     * the stored display only if the value differs, then fire three events. These are the raw
     * value, its display text and the combined Display line.
     */
    public void setRetainedPieces(int retainedPieces) {
        int oldRetainedPieces = this.retainedPieces;
        String oldDisplay = getDisplay();
        this.retainedPieces = retainedPieces;
        if(retainedPieces != oldRetainedPieces)
            setDisplay("");
        firePropertyChange("RetainedPieces", oldRetainedPieces, this.retainedPieces);
        // The old value passed here is the plain number as a string, while the new value comes
        // from the display getter, so a change from 0 to 4 fires "0" then "4".
        firePropertyChange("RetainedPiecesDisplay",  oldRetainedPieces+"", getRetainedPiecesDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getRetainedBait() {
        return retainedBait;
    }
    public void setRetainedBait(int retainedBait) {
        int oldRetainedBait= this.retainedBait;
        String oldDisplay = getDisplay();
        this.retainedBait = retainedBait;
        if(retainedBait != oldRetainedBait)
            setDisplay("");
        firePropertyChange("RetainedBait", oldRetainedBait, this.retainedBait);
        firePropertyChange("RetainedBaitDisplay",  oldRetainedBait+"", getRetainedBaitDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getReleasedPieces() {
        return releasedPieces;
    }

    public void setReleasedPieces(int releasedPieces) {
        int oldReleasedPieces = this.releasedPieces;
        String oldDisplay = getDisplay();
        this.releasedPieces = releasedPieces;
        if(releasedPieces != oldReleasedPieces)
            setDisplay("");
        firePropertyChange("ReleasedPieces", oldReleasedPieces, this.releasedPieces);
        firePropertyChange("ReleasedPiecesDisplay",  oldReleasedPieces+"", getReleasedPiecesDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getReleasedLiced() {
        return releasedLiced;
    }
    public void setReleasedLiced(int releasedLiced) {
        int oldReleasedLiced= this.releasedLiced;
        String oldDisplay = getDisplay();
        this.releasedLiced = releasedLiced;
        if(releasedLiced != oldReleasedLiced)
            setDisplay("");
        firePropertyChange("ReleasedLiced", oldReleasedLiced, this.releasedLiced);
        firePropertyChange("ReleasedLicedDisplay",  oldReleasedLiced+"", getReleasedLicedDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getRetainedWeight() {
        return retainedWeight;
    }

    public void setRetainedWeight(int retainedWeight) {
        int oldRetainedWeight = this.retainedWeight;
        String oldDisplay = getDisplay();
        this.retainedWeight = retainedWeight;
        if(retainedWeight != oldRetainedWeight)
            setDisplay("");
        firePropertyChange("RetainedWeight", oldRetainedWeight, this.retainedWeight);
        firePropertyChange("RetainedWeightDisplay",  oldRetainedWeight+"", getRetainedWeightDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getReleasedWeight() {
        return releasedWeight;
    }
    public void setReleasedWeight(int releasedWeight) {
        int oldReleasedWeight = this.releasedWeight;
        String oldDisplay = getDisplay();
        this.releasedWeight = releasedWeight;
        if(releasedWeight != oldReleasedWeight)
            setDisplay("");
        firePropertyChange("ReleasedWeight", oldReleasedWeight, this.releasedWeight);
        firePropertyChange("ReleasedWeightDisplay",  oldReleasedWeight+"", getReleasedWeightDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getRetainedPiecesSubLegal() {
        return retainedPiecesSubLegal;
    }
    public void setRetainedPiecesSubLegal(int retainedPiecesSubLegal) {
        int oldRetainedPiecesSubLegal = this.retainedPiecesSubLegal;
        String oldDisplay = getDisplay();
        this.retainedPiecesSubLegal = retainedPiecesSubLegal;
        if(retainedPiecesSubLegal != oldRetainedPiecesSubLegal)
            setDisplay("");
        firePropertyChange("RetainedPiecesSubLegal", oldRetainedPiecesSubLegal, this.retainedPiecesSubLegal);
        firePropertyChange("RetainedPiecesSubLegalDisplay",  oldRetainedPiecesSubLegal+"", getRetainedPiecesSubLegalDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getRetainedBaitSubLegal() {
        return retainedBaitSubLegal;
    }

    public void setRetainedBaitSubLegal(int retainedBaitSubLegal) {
        int oldRetainedBaitSubLegal = this.retainedBaitSubLegal;
        String oldDisplay = getDisplay();
        this.retainedBaitSubLegal = retainedBaitSubLegal;
        if(retainedBaitSubLegal != oldRetainedBaitSubLegal)
            setDisplay("");
        firePropertyChange("RetainedBaitSubLegal", oldRetainedBaitSubLegal, this.retainedBaitSubLegal);
        firePropertyChange("RetainedBaitSubLegalDisplay",  oldRetainedBaitSubLegal+"", getRetainedBaitSubLegalDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getReleasedPiecesSubLegal() {
        return releasedPiecesSubLegal;
    }

    public void setReleasedPiecesSubLegal(int releasedPiecesSubLegal) {
        int oldReleasedPiecesSubLegal = this.releasedPiecesSubLegal;
        String oldDisplay = getDisplay();
        this.releasedPiecesSubLegal = releasedPiecesSubLegal;
        if(releasedPiecesSubLegal != oldReleasedPiecesSubLegal)
            setDisplay("");
        firePropertyChange("ReleasedPiecesSubLegal", oldReleasedPiecesSubLegal, this.releasedPiecesSubLegal);
        firePropertyChange("ReleasedPiecesSubLegalDisplay",  oldReleasedPiecesSubLegal+"", getReleasedPiecesSubLegalDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getReleasedLicedSubLegal() {
        return releasedLicedSubLegal;
    }

    public void setReleasedLicedSubLegal(int releasedLicedSubLegal) {
        int oldReleasedLicedSubLegal = this.releasedLicedSubLegal;
        String oldDisplay = getDisplay();
        this.releasedLicedSubLegal = releasedLicedSubLegal;
        if(releasedLicedSubLegal != oldReleasedLicedSubLegal)
            setDisplay("");
        firePropertyChange("ReleasedLicedSubLegal", oldReleasedLicedSubLegal, this.releasedLicedSubLegal);
        firePropertyChange("ReleasedLicedSubLegalDisplay",  oldReleasedLicedSubLegal+"", getReleasedLicedSubLegalDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getRetainedWeightSubLegal() {
        return retainedWeightSubLegal;
    }

    public void setRetainedWeightSubLegal(int retainedWeightSubLegal) {
        int oldRetainedWeightSubLegal = this.retainedWeightSubLegal;
        String oldDisplay = getDisplay();
        this.retainedWeightSubLegal = retainedWeightSubLegal;
        if(retainedWeightSubLegal != oldRetainedWeightSubLegal)
            setDisplay("");
        firePropertyChange("RetainedWeightSubLegal", oldRetainedWeightSubLegal, this.retainedWeightSubLegal);
        firePropertyChange("RetainedWeightSubLegalDisplay",  oldRetainedWeightSubLegal+"", getRetainedWeightSubLegalDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public int getReleasedWeightSubLegal() {
        return releasedWeightSubLegal;
    }
    public void setReleasedWeightSubLegal(int releasedWeightSubLegal) {
        int oldReleasedWeightSubLegal = this.releasedWeightSubLegal;
        String oldDisplay = getDisplay();
        this.releasedWeightSubLegal = releasedWeightSubLegal;
        if(releasedWeightSubLegal != oldReleasedWeightSubLegal)
            setDisplay("");
        firePropertyChange("ReleasedWeightSubLegal", oldReleasedWeightSubLegal, this.releasedWeightSubLegal);
        firePropertyChange("ReleasedWeightSubLegalDisplay",  oldReleasedWeightSubLegal+"", getReleasedWeightSubLegalDisplay());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    /**
     * Serialized as the optional "display" attribute, but the text is always rebuilt from the
     * species name and the counts, not from a stored value. Only values above zero are added, in a
     * fixed order: for example species "X", retainedWeight 12, retainedPieces 3 and all else 0
     * gives "X - 12 - 3".
     */
    @Override
    @Attribute(name="display", required=false)
    public String getDisplay() {
        String ret ="" ;
        if (getSpecies() != null)
            ret += getSpecies().getDisplay();
        // The numbers carry no labels, so a reader of this text cannot tell which field a number
        // came from once zero fields are skipped.
        if (getRetainedWeight() > 0) ret += " - " + getRetainedWeight();
        if (getRetainedPieces() > 0) ret += " - " + getRetainedPieces();
        if (getRetainedBait() > 0) ret += " - " + getRetainedBait();
        if (getReleasedWeight() > 0) ret += " - " + getReleasedWeight();
        if (getReleasedPieces() > 0) ret += " - " + getReleasedPieces();
        if (getReleasedLiced() > 0) ret += " - " + getReleasedLiced();
        if (getRetainedWeightSubLegal() > 0) ret += " - " + getRetainedWeightSubLegal();
        if (getRetainedPiecesSubLegal() > 0) ret += " - " + getRetainedPiecesSubLegal();
        if (getRetainedBaitSubLegal() > 0) ret += " - " + getRetainedBaitSubLegal();
        if (getReleasedWeightSubLegal() > 0) ret += " - " + getReleasedWeightSubLegal();
        if (getReleasedPiecesSubLegal() > 0) ret += " - " + getReleasedPiecesSubLegal();
        if (getReleasedLicedSubLegal() > 0) ret += " - " + getReleasedLicedSubLegal();
        return ret;
    }

    /**
     * Groups by species uid; an empty uid groups under "".
     */
    public String getGroup() { return "" + getSpeciesUid(); }

    /**
     * These two only pass through to Entity's versions.
     */
    public void setClean() {super.setClean();}
    public boolean getIsDirty() { return super.getIsDirty();}
    //endregion Methods

    //region Overrides

    public List<ValidationItem> validate() {
        return validate("");
    }

    /**
     * No checks are made, so every call gives an empty list; problems are reported only through
     * warnings.
     */
    public List<ValidationItem> validate(String key) {
        return new ArrayList<>();
    }

    /**
     * Each check runs on its own, so one catch can yield several items. Each item names the field
     * the user should look at and ends with the species name.
     */
    public List<ValidationItem> warnings(String key) {
        List<ValidationItem> ret = new ArrayList<>();
        try {
            // Stays "" when the species cannot be resolved, so messages end right after the colon.
            String description = "";
            if (getSpecies() != null)
                description = getSpecies().getDisplay();
            else
                description = "";
            // Any sub-legal pieces retained give a warning, whatever the species.
            if(getRetainedPiecesSubLegal() > 0) {
                String message = "Sub Legal Pieces Retained: ";
                ret.add(new ValidationItem(this, "RetainedPiecesSubLegal", message+description, key));

            }
            // isRockfish does a list lookup on each call, once for this check and once for the
            // next.
            if(isRockfish() && getReleasedPieces() >0) {
                String message = "Rockfish Pieces Released: ";
                ret.add(new ValidationItem(this, "ReleasedPieces", message+description, key));
            }
            if(isRockfish() && getRetainedBait() >0) {
                String message = "Rockfish Retained as Bait: ";
                ret.add(new ValidationItem(this, "RetainedBait", message+description, key));
            }
            // Weight with zero pieces points at the pieces field; for example retainedWeight 20
            // with retainedPieces 0 adds one item on "RetainedPieces".
            if(getRetainedWeight() > 0 && getRetainedPieces() == 0) {
                String message = "Retained weight set with no pieces: ";
                ret.add(new ValidationItem(this, "RetainedPieces", message+description, key));
            }
            if(getReleasedWeight() > 0 && getReleasedPieces() == 0) {
                String message = "Released weight set with no pieces: ";
                ret.add(new ValidationItem(this, "ReleasedPieces", message+description, key));
            }
            if(getRetainedWeightSubLegal() > 0 && getRetainedPiecesSubLegal() == 0) {
                String message = "Retained SubLegal weight set with no pieces: ";
                ret.add(new ValidationItem(this, "RetainedPiecesSubLegal", message+description, key));
            }
            if(getReleasedWeightSubLegal() > 0 && getReleasedPiecesSubLegal() == 0) {
                String message = "Released SubLegal weight set with no pieces: ";
                ret.add(new ValidationItem(this, "ReleasedPiecesSubLegal", message+description, key));
            }
        } catch (Exception e) {
            // An exception stops the remaining checks, but the items already added are still
            // returned.
            Log.e("Trip", "Validate", e);
        }
        return ret;
    }

    /**
     * Copies only the species uid; every count and weight in the copy starts at zero from the
     * no-argument constructor, and no events fire.
     */
    public Catch clone() {
        Catch catchCopy = new Catch();
        catchCopy.speciesUid = getSpeciesUid();
        return catchCopy;
    }

    /**
     * Goes through the setters, so each field copied fires its change events and may clear the
     * stored display; the uid is set first, so a changed species drops the cached species before
     * the counts arrive.
     */
    public Catch copyFrom(Catch catchSrc) {
        this.setSpeciesUid(catchSrc.getSpeciesUid());
        this.setRetainedPieces(catchSrc.getRetainedPieces());
        this.setRetainedBait(catchSrc.getRetainedBait());
        this.setReleasedPieces(catchSrc.getReleasedPieces());
        this.setReleasedLiced(catchSrc.getReleasedLiced());
        this.setRetainedPiecesSubLegal(catchSrc.getRetainedPiecesSubLegal());
        this.setRetainedBaitSubLegal(catchSrc.getRetainedBaitSubLegal());
        this.setReleasedPiecesSubLegal(catchSrc.getReleasedPiecesSubLegal());
        this.setReleasedLicedSubLegal(catchSrc.getReleasedLicedSubLegal());
        this.setRetainedWeight(catchSrc.getRetainedWeight());
        this.setReleasedWeight(catchSrc.getReleasedWeight());
        this.setRetainedWeightSubLegal(catchSrc.getRetainedWeightSubLegal());
        this.setReleasedWeightSubLegal(catchSrc.getReleasedWeightSubLegal());

        return this;
    }
    //endregion Overrides

    //region Interface Overrides

    @Override
    public int compareTo(IEntity iEntity) {
        // The cast comes before the null check, and a non-Catch argument throws
        // ClassCastException; a null argument returns -1.
        Catch compCatch = (Catch)iEntity;
        if(compCatch == null)
            return -1;
        // Two main species order by their fixed 0 to 2 position. Two other species order by
        // species display name. For a mixed pair, the flags are passed to Utility.compare with the
        // other catch's flag first, the reverse of the first branch, so main and non-main are
        // ordered by that flag alone.
        if(isMainSpecies() && compCatch.isMainSpecies())
            return Utility.compare(getMainSpeciesOrder(), compCatch.getMainSpeciesOrder());
        else if(!isMainSpecies() &&  !compCatch.isMainSpecies())
            // A species that does not resolve sorts as an empty name, as getDisplay shows it.
            return (getSpecies() == null ? "" : getSpecies().getDisplay()).compareTo(compCatch.getSpecies() == null ? "" : compCatch.getSpecies().getDisplay());
        else
            return Utility.compare(Boolean.valueOf(compCatch.isMainSpecies()), Boolean.valueOf(isMainSpecies()));
    }


    /**
     * Forwards a list change as a property change named after the list, with null as the old value
     * and the list itself as the new value.
     */
    @Override
    public void listChanged(ListChangedEvent listChangedEvent) {
        firePropertyChange(listChangedEvent.getListName(), null, listChangedEvent.getSourceList());
    }

    //endregion Interface Overrides

    //region Support Methods

    public boolean hasCatch() { return totalPieces() + totalWeight() > 0; }

    /**
     * Adds all eight piece counts, sub-legal included, with plain int addition, so negative
     * entries lower the total.
     */
    public int totalPieces() {
        return retainedPieces + retainedBait + releasedPieces + releasedLiced + retainedPiecesSubLegal + retainedBaitSubLegal + releasedPiecesSubLegal + releasedLicedSubLegal;
    }

    /**
     * Adds the four weights. hasCatch is true only when pieces plus weight is above zero; for
     * example 2 pieces and 0 weight gives true.
     */
    public int totalWeight() {
        return retainedWeight + releasedWeight + retainedWeightSubLegal + releasedWeightSubLegal;
    }


    //endregion Support Methods
}

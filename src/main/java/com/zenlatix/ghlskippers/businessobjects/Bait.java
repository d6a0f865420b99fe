/*
 * Bait entity, serialized by Simple XML as speciesUid and weight attributes and identified by its
 * species uid. The species is looked up lazily from the SpeciesBait list and cached. Setters drop
 * that cache and fire change events for both the property and Display. Display is computed from
 * weight and species on each call. Static helpers load baits through EntityDataSource.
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
import com.zenlatix.ghlskippers.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root (strict=false)
public class Bait extends Entity implements IListChangedListener {

    // The uid mirrors speciesUid, and setUid discards its argument, so the two cannot diverge.
    @Override
    public String getUid() {
        return getSpeciesUid();
    }
    @Override
    public void setUid(String val)
    {
    }


    @Attribute
    private String speciesUid;
    public String getSpeciesUid() {
        return speciesUid;
    }
    public void setSpeciesUid(String val) {
        String old = getSpeciesUid();
        String oldDisplay = getDisplay();
        speciesUid = val;
        // When the uid changes, the cached species is dropped so that getSpecies reloads it for
        // the new uid.
        if ( ! val.equals(old)) {
            species = null;
            setDisplay("");
        }
        // oldDisplay was captured before the assignment, so listeners see the real before and
        // after, for example "5lbs Carp" becoming "5lbs Pike".
        firePropertyChange("SpeciesUid", old, getSpeciesUid());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    public Bait() { //This will be used by Simple framework to deserialise a bait object into.
         speciesUid = "";
         weight = 0;
    }

    private IEntity species;
    public IEntity getSpecies() {

        // The lookup is skipped for an empty uid, and a lookup that finds nothing stays null and
        // is retried on the next call.
        if (species == null && getSpeciesUid().length()>0) {
            species = ListItem.get(MyApplication.ListItemInfos.SpeciesBait.getType(), getSpeciesUid());
        }
        return species;
    }
    public String getSpeciesDisplay()
    {
        String value = "";

        if (getSpecies() != null)
        {
            value = getSpecies().getDisplay();
        }

        return value;
    }

    @Attribute
    private int weight;
    public int getWeight() {
        return weight;
    }
    public void setWeight(int val) {
        int old = getWeight();
        String oldDisplay = getDisplay();
        weight = val;
        if (val != old) setDisplay("");
        firePropertyChange("Weight", old, getWeight());
        firePropertyChange("Display", oldDisplay, getDisplay());
    }

    @Override
    @Attribute (name="display", required = false)
    public String getDisplay() {
          // For example, weight 12 with species display "Carp" gives "12lbs Carp", and without a
          // species it gives "12lbs " with a trailing space.
          String value = getWeight() +"lbs ";
          if (getSpecies() != null)
          {
              value += getSpecies().getDisplay();
          }
          return value;
    }

    public String getGroup()
    {
        return "" + getWeight();
    }

    public void setClean()
    {
        super.setClean();
    }
    public boolean getIsDirty()
    {
        return super.getIsDirty();
    }

    // Assigns fields directly, so no change events fire and no cache is touched.
    public Bait(String speciesUid, int weight)
    {
        this.speciesUid = speciesUid;
        this.weight = weight;
    }
    @Override
    public  List<ValidationItem> validate()
    {
        List<ValidationItem> value = new ArrayList<ValidationItem>();

        try {

            //region simple properties
            if (getSpecies() == null) value.add(new ValidationItem(this, "Bait", "No bait species selected", "Bait"));
            //endregion
        } catch (Exception ex) {
            // Any exception is logged and the items collected so far are returned.
            Log.e("Trip", "Validate", ex);
        }

        return value;
    }

    @Override
    public Bait clone()
    {
        // Copies only serialized attributes, so the copy reloads its species lazily on first use.
        Bait ret = new Bait();
        ret.deserialize(this.serialize());
         return ret;
    }
    public Bait copyFrom(Bait that) {

        this.setWeight(that.weight);

        this.setSpeciesUid(that.speciesUid);
        // Reuses the other bait's resolved species after setSpeciesUid cleared the cache, which
        // avoids a fresh lookup.
        this.species = that.species;

        return this;
    }

    public static Bait get(String uid){

        return (Bait) EntityDataSource.get(uid);
    }

    public static List<Bait> getAll(){

        return getAll(true);
    }
    public static List<Bait> getAll(boolean deserialize){

        List<IEntity> all = EntityDataSource.getAll(
                Bait.class.getName(),
                deserialize);

        List<Bait> ret = new ArrayList<Bait>();

        for (IEntity e : all) {
            // Every entity stored under the Bait class name is cast to Bait.
            ret.add((Bait) e);
        }
        return ret;
    }

    @Override
    public int compareTo(IEntity another) {
        Bait that = (Bait) another;
        // Orders by weight alone, so baits of equal weight but different species compare as 0.
        return Double.compare(weight, that.weight);
    }

    @Override
    public void listChanged(ListChangedEvent args) {
        // Relays the list change as a property change named after the list, with the source list
        // as the new value.
        firePropertyChange(args.getListName(), null, args.getSourceList());
    }
}

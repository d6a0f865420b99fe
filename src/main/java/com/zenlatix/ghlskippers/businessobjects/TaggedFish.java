/*
 * Holds one tagged fish as a tag number and a species uid, both written as XML attributes, and
 * looks up the species entity from the species list only when it is first needed. Each setter
 * fires a change event for its own field and one for Display, and clears the stored display text
 * when the value really changes, so the next getDisplay rebuilds it from the tag number and
 * species. The entity uid is the species uid, so getUid returns it and setUid ignores its
 * argument; two fish of one species report the same uid. Static helpers fetch instances from
 * EntityDataSource and cast them.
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
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TaggedFish extends Entity implements IListChangedListener {

	@Attribute
	private String speciesUid = "";

	/**
	 * Cached species looked up by getSpecies; it has no annotation, so it is not written to XML
	 * and is rebuilt after deserialization or clone.
	 */
	private IEntity species;

	public String getSpeciesUid() {
		return speciesUid;
	}

	/**
	 * The new uid must not be null, since equals is called on it before anything else.
	 */
	public void setSpeciesUid(String speciesUid) {
		String oldValueSpeciesUid = this.speciesUid;
		String oldValueDisplay = getDisplay();
		this.speciesUid = speciesUid;
		// Only a real change drops the cached species, so the next getSpecies looks up the new
		// uid; setting the same uid keeps the cache.
		if (!this.speciesUid.equals(oldValueSpeciesUid)) {
			species = null;
			setDisplay("");
		}
		firePropertyChange("SpeciesUid", oldValueSpeciesUid, this.speciesUid);
		firePropertyChange("Display", oldValueDisplay, getDisplay());
	}

	public IEntity getSpecies() {
		// An empty uid returns null without a lookup; if the lookup itself finds nothing, species
		// stays null and the lookup runs again on the next call.
		if (species == null && getSpeciesUid().length() > 0) {
			species = ListItem.get(MyApplication.ListItemInfos.SpeciesTarget.getType(), getSpeciesUid());
		}
		return species;
	}

	public String getSpeciesDisplay() {
		if (getSpecies() != null) {
			return getSpecies().getDisplay();
		} else {
			return "";
		}
	}

	@Attribute
	private String tagNumber = "";

	public String getTagNumber() {
		return tagNumber;
	}

	public void setTagNumber(String tagNumber) {
		String oldValueTagNumber = this.tagNumber;
		String oldValueDisplay = getDisplay();
		this.tagNumber = tagNumber;
		// Objects.equals makes this comparison accept a null tag number, unlike the species
		// setter.
		if (!Objects.equals(this.tagNumber, oldValueTagNumber)) {
			setDisplay("");
		}
		firePropertyChange("TagNumber", oldValueTagNumber, this.tagNumber);
		firePropertyChange("Display", oldValueDisplay, getDisplay());
	}

	@Attribute(required = false)
	private Date modifyDate = new Date(0);

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		Date oldValue = this.modifyDate;
		this.modifyDate = modifyDate;
		firePropertyChange("ModifyDate", oldValue, this.modifyDate);
	}



	/**
	 * Built fresh from the fields on each call: tag "A1" with species display "X" gives "A1 - X",
	 * no species gives "A1", and no tag gives "X".
	 */
	@Override
	@Attribute(name = "display", required = false)
	public String getDisplay() {
		String display = "";
		if (getTagNumber().length() > 0) {
			display += getTagNumber();
		}

		if (getSpecies() != null) {
			if (display.length() > 0){
				display += " - ";
			}

			display += getSpecies().getDisplay();

		}

		return display;
	}


	public String getGroup() {
		return getTagNumber() + "";
	}

	public TaggedFish() {

	}

	/**
	 * Assigns the fields directly, so no change events fire and the species is not looked up until
	 * getSpecies is first called.
	 */
	public TaggedFish(String tagNumber, String speciesUid) {
		this.tagNumber = tagNumber;
		this.speciesUid = speciesUid;
	}

	@Override
	public void setClean() {
		super.setClean();

	}

	@Override
	public boolean getIsDirty() {
		if (super.getIsDirty()) {
			return true;
		}

		return false;
	}

	@Override
	public String getUid() {
		return getSpeciesUid();
	}

	@Override
	public void setUid(String uid) {
		// The uid is derived from the species uid
	}

	@Override
	public List<ValidationItem> validate() {
		return validate("");
	}

	/**
	 * Adds one item for each empty field, each tagged with the caller's group and carrying the
	 * current display; an exception is logged and the items gathered so far are returned.
	 */
	public List<ValidationItem> validate(String group) {
		List<ValidationItem> validationItems = new ArrayList<ValidationItem>();

		try {

			if (tagNumber.length() == 0) {
				validationItems.add(new ValidationItem(this, "TagNumber", "Tag Number is required: " + this.getDisplay(), group));
			}

			if (speciesUid.length() == 0) {
				validationItems.add(new ValidationItem(this, "Species", "Tagged Species is required: " + this.getDisplay(), group));
			}


		} catch (Exception ex) {
			Log.e("Trip", "Validate", ex);
		}

		return validationItems;
	}

	/**
	 * Copies by a serialize/deserialize round trip, so only XML-mapped fields carry over and the
	 * copy looks up its species again when asked.
	 */
	@Override
	public TaggedFish clone() {
		TaggedFish copy = new TaggedFish();

		copy.deserialize(serialize());

		return copy;
	}

	/**
	 * Assigns the fields directly, so no change events fire; it shares the source's cached
	 * species, leaves modifyDate untouched and marks this entity dirty.
	 */
	public TaggedFish copyFrom(TaggedFish value) {
		this.tagNumber = value.tagNumber;
		this.speciesUid = value.speciesUid;
		this.species = value.species;
		setDirty();
		return this;
	}

	public static TaggedFish get(String uid) {
		return (TaggedFish) EntityDataSource.get(uid);
	}

	public static List<TaggedFish> getAll() {
		return getAll(true);
	}

	/**
	 * The read flag is passed straight to EntityDataSource and each returned entity is cast to
	 * TaggedFish.
	 */
	public static List<TaggedFish> getAll(boolean read) {
		List<IEntity> rawlist = EntityDataSource.getAll(TaggedFish.class.getName(), read);

		List<TaggedFish> newlist = new ArrayList<TaggedFish>();
		for (int i = 0; i < rawlist.size(); i++) {
			newlist.add((TaggedFish) rawlist.get(i));
		}
		return newlist;
	}

	/**
	 * Compares tag numbers as text, so "10" sorts before "9"; passing an entity that is not a
	 * TaggedFish throws ClassCastException.
	 */
	@Override
	public int compareTo(IEntity o) {
		TaggedFish other = (TaggedFish) o;

		return this.tagNumber.compareTo(other.tagNumber);
	}

	/**
	 * Passes a child list change on as a property change named after that list, with null as the
	 * old value.
	 */
	@Override
	public void listChanged(ListChangedEvent event) {
		firePropertyChange(event.getListName(), null, event.getSourceList());

	}



}

/*
 * Holds one target species with a priority, stored as XML attributes, and looks up the species
 * entity from the species list only when it is first needed. The entity uid is the species uid, so
 * setUid ignores its argument. The static helpers keep an ordered list consistent:
 * setPrioritiesByOrder drops entries whose species does not resolve and numbers the rest 1..n by
 * position, and reprioratizeByItem moves an item to the slot its priority names, renumbers, and
 * notifies a RecyclerView adapter.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.ghlskippers.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TargetSpecies extends Entity implements IListChangedListener {

	@Attribute
	private String speciesUid = "";


	private IEntity species;

	public String getSpeciesUid() {
		return speciesUid;
	}

	/**
	 * Fires SpeciesUid before the cache is dropped; on a real change, setDisplay(getDisplay())
	 * stores text computed from the new species, because species was nulled just before.
	 */
	public void setSpeciesUid(String speciesUid) {
		String oldValueSpeciesUid = this.speciesUid;
		this.speciesUid = speciesUid;
		firePropertyChange("SpeciesUid", oldValueSpeciesUid, speciesUid);
		if (!this.speciesUid.equals(oldValueSpeciesUid)) {
			species = null;
			setDisplay(getDisplay());
		}
	}

	public IEntity getSpecies() {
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

	/**
	 * After setPrioritiesByOrder this is the item's 1-based position in its list; 0 is the default
	 * before numbering.
	 */
	@Attribute
	private int priority = 0;

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		int oldValuePriority = this.priority;
		this.priority = priority;
		firePropertyChange("Priority", oldValuePriority, this.priority);
	}

	@Override
	@Attribute(name = "display", required = false)
	public String getDisplay() {
		String display = "";

		if (getSpecies() != null) {
			display += getSpecies().getDisplay();
		}

		return display;
	}

	public String getGroup() {
		return getPriority() + "";
	}

	public TargetSpecies() {
		speciesUid = "";
		priority = 0;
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

	/**
	 * Changes the caller's list in place and writes priority directly, so no change events fire.
	 * Example: [A, unresolved, B] becomes [A, B] with priorities 1 and 2. An entry is dropped when
	 * its uid is empty or the lookup finds nothing.
	 */
	public static void setPrioritiesByOrder(List<TargetSpecies> list) {
		if (list == null) {
			return;
		}

		// Walks backwards so a removal never shifts an index not yet visited.
		for (int i = list.size() - 1; i >= 0 ; i--)
		{
			if (list.get(i).getSpecies() == null) {
				list.remove(i);
			}
		}

		// Numbering starts at 1 because the counter is incremented before each assignment.
		int i = 0;
		for (TargetSpecies item : list) {
			i++;
			item.priority = i;
		}
	}

	/**
	 * Expects the item's priority to be already set to its new 1-based slot. Example: four items
	 * with the item at index 0 set to priority 3 swaps indexes 0 and 2, so the item that was at
	 * index 2 lands at index 0, and renumbering gives all four priorities 1 to 4. A priority above
	 * the list size is clamped to the last index; a priority below 1 gives a negative index, which
	 * Collections.swap rejects with IndexOutOfBoundsException.
	 */
	public static void reprioratizeByItem(TargetSpecies item, List<TargetSpecies> list, RecyclerView.Adapter adapter) {
		int index1 = list.indexOf(item);
		// An item not in the list leaves the list and its priorities unchanged.
		if (index1 < 0) {
			return;
		}
		int index2 = item.getPriority() - 1;
		if (index2 >= list.size()) {
			index2 = list.size() - 1;
		}
		Log.d("TargetSpecies", "index1: " + index1 + ", index2: " + index2);
		if (index1 != index2) {
			Collections.swap(list, index1, index2);
			if (adapter != null) {
				adapter.notifyItemMoved(index1, index2);
			}

		}

		// Renumbering can also remove unresolved entries, so the adapter is then told to redraw
		// every row, which covers both the new priorities and any removals.
		setPrioritiesByOrder(list);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	public TargetSpecies(int priority, String speciesUid) {
		this.priority = priority;
		this.speciesUid = speciesUid;
	}

	@Override
	public List<ValidationItem> validate() {
		return validate("");
	}

	/**
	 * The only check is that the species resolves; the message names the priority so the user can
	 * tell which row is empty.
	 */
	public List<ValidationItem> validate(String group) {
		List<ValidationItem> validationItems = new ArrayList<ValidationItem>();

		try {

			if (getSpecies() == null) {
				validationItems.add(new ValidationItem(this, "TargetSpecies", "No species selected: " + getPriority(), group));
			}

		} catch (Exception ex) {
			Log.e("Trip", "Validate", ex);
		}

		return validationItems;
	}

	@Override
	public TargetSpecies clone() {
		TargetSpecies copy = new TargetSpecies();

		copy.deserialize(serialize());

		return copy;
	}

	/**
	 * Goes through the setters, so change events fire, then replaces the cache with the source's
	 * resolved species so no new lookup is needed.
	 */
	public TargetSpecies copyFrom(TargetSpecies value) {
		this.setPriority(value.priority);

		this.setSpeciesUid(value.speciesUid);

		this.species = value.species;
		return this;
	}

	public static TargetSpecies get(String uid) {
		return (TargetSpecies) EntityDataSource.get(uid);
	}

	public static List<TargetSpecies> getAll() {
		return getAll(true);
	}

	public static List<TargetSpecies> getAll(boolean read) {
		List<IEntity> rawlist = EntityDataSource.getAll(TargetSpecies.class.getName(), read);

		List<TargetSpecies> newlist = new ArrayList<TargetSpecies>();
		for (int i = 0; i < rawlist.size(); i++) {
			newlist.add((TargetSpecies) rawlist.get(i));
		}
		return newlist;
	}

	/**
	 * Orders by priority as numbers; the ints are widened to double, which gives the same order as
	 * an int comparison.
	 */
	@Override
	public int compareTo(IEntity o) {
		TargetSpecies other = (TargetSpecies) o;

		return Double.compare(this.priority, other.priority);
	}

	@Override
	public void listChanged(ListChangedEvent event) {
		firePropertyChange(event.getListName(), null, event.getSourceList());

	}



}

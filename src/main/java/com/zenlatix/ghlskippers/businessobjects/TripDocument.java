/*
 * Holds one trip: vessel and skipper uids, dates, work order, counts, paired tab and hail values,
 * a comment, and a child list of Document entities, all mapped to XML with Simple. The vessel and
 * skipper are looked up from their lists by uid only when first needed and cached until their uid
 * changes. Setters fire a property change and clear the stored display when the value changes; the
 * setters of paired fields also fire an event for the joined value, such as HailOut. Dirty state,
 * setClean and validation reach into the document list, and changes to that list come back through
 * listChanged as property changes.
 */
package com.zenlatix.ghlskippers.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.businessobjects.Document;
import com.zenlatix.amrbase.businessobjects.Entity;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.amrbase.businessobjects.IListChangedListener;
import com.zenlatix.amrbase.businessobjects.ListChangedEvent;
import com.zenlatix.amrbase.businessobjects.ListItem;
import com.zenlatix.amrbase.businessobjects.ValidationItem;
import com.zenlatix.amrbase.businessobjects.VeryObservableList;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.ghlskippers.MyApplication;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TripDocument extends Entity implements IListChangedListener {

	@Attribute(required = false)
	private String vesselUid = "";

	/**
	 * Cached vessel, not written to XML; getVessel fills it and setVesselUid clears it when the
	 * uid changes.
	 */
	private IEntity vessel;

	public String getVesselUid() {
		return vesselUid;
	}

	public void setVesselUid(String vesselUid) {
		String oldValueVesselUid = this.vesselUid;
		this.vesselUid = vesselUid;
		if (!this.vesselUid.equals(oldValueVesselUid)) {
			vessel = null;
			setDisplay("");
		}
		firePropertyChange("VesselUid", oldValueVesselUid, this.vesselUid);
	}

	/**
	 * An empty uid returns null without a lookup; a lookup that finds nothing leaves the cache
	 * null, so it runs again on the next call.
	 */
	public IEntity getVessel() {
		if (vessel == null && getVesselUid().length() > 0) {
			vessel = ListItem.get(MyApplication.ListItemInfos.VesselGhl.getType(), getVesselUid());
		}
		return vessel;
	}

	/**
	 * Unlike vesselUid this attribute is required, so Simple rejects XML that lacks it.
	 */
	@Attribute
	private String skipperUid = "";

	private IEntity skipper;

	public String getSkipperUid() {
		return skipperUid;
	}

	public void setSkipperUid(String skipperUid) {
		String oldValue = this.skipperUid;
		this.skipperUid = skipperUid;
		if (!this.skipperUid.equals(oldValue)) {
			skipper = null;
			setDisplay("");
		}
		firePropertyChange("SkipperUid", oldValue, this.skipperUid);
	}

	public IEntity getSkipper() {
		if (skipper == null && getSkipperUid().length() > 0) {
			skipper = ListItem.get(MyApplication.ListItemInfos.Skipper.getType(), getSkipperUid());
		}
		return skipper;
	}

	/**
	 * The epoch date is the default for a trip that has not been submitted.
	 */
	@Attribute(required = false)
	private Date submittedDate = new Date(0);

	public Date getSubmittedDate() {
		return submittedDate;
	}

	public void setSubmittedDate(Date submittedDate) {
		Date oldValue = this.submittedDate;
		this.submittedDate = submittedDate;
		firePropertyChange("SubmittedDate", oldValue, this.submittedDate);
	}

	/**
	 * No setter exists for this field, so it changes only through deserialization.
	 */
	@Attribute(required = false)
	private Date createDate = new Date(0);

	public Date getCreateDate() {
		return createDate;
	}

	@Attribute
	private String workOrder = "";

	public String getWorkOrder() {
		return workOrder;
	}

	public void setWorkOrder(String workOrder) {
		String oldValue = this.workOrder;
		this.workOrder = workOrder;
		if (!this.workOrder.equals(oldValue)) {
			setDisplay("");
		}
		firePropertyChange("WorkOrder", oldValue, this.workOrder);
	}

	@Attribute(required = false)
	private int fin = 0;

	public int getFin() {
		return fin;
	}

	public void setFin(int fin) {
		int oldValue = this.fin;
		this.fin = fin;
		if (this.fin != oldValue) {
			setDisplay("");
		}
		firePropertyChange("Fin", oldValue, this.fin);
	}

	@Attribute(required = false)
	private int numberOfCrew = 0;

	public int getNumberOfCrew() {
		return numberOfCrew;
	}

	public void setNumberOfCrew(int numberOfCrew) {
		int oldValue = this.numberOfCrew;
		this.numberOfCrew = numberOfCrew;

		if (this.numberOfCrew != oldValue) {
			setDisplay("");
		}

		firePropertyChange("NumberOfCrew", oldValue, this.numberOfCrew);
	}

	@Attribute(required = false)
	private int tripNumber = 0;

	public int getTripNumber() {
		return tripNumber;
	}

	public void setTripNumber(int tripNumber) {
		int oldValue = this.tripNumber;
		this.tripNumber = tripNumber;
		if (this.tripNumber != oldValue) {
			setDisplay("");
		}
		firePropertyChange("TripNumber", oldValue, this.tripNumber);
	}

	@Attribute(required = false)
	private String tabNumber1 = "";

	/**
	 * Joins the two non-empty halves: "12" and "" give "12", and "12" and "34" give "12/34".
	 */
	public String getTabNumber() {
		return joinMultiple(tabNumber1, tabNumber2);
	}

	public String getTabNumber1() {
		return tabNumber1;
	}

	public void setTabNumber1(String tabNumber1) {
		String oldValue = this.tabNumber1;
		this.tabNumber1 = tabNumber1;
		// This compares references, not text, so a different String object with the same text
		// still counts as a change and clears the display.
		if (this.tabNumber1 != oldValue) {
			setDisplay("");
		}
		// The old joined value is rebuilt from the old half and the unchanged other half, so
		// TabNumber listeners get the joined text before and after.
		firePropertyChange("TabNumber", joinMultiple(oldValue, tabNumber2), getTabNumber());
		firePropertyChange("TabNumber1", oldValue, this.tabNumber1);
	}

	@Attribute(required = false)
	private String tabNumber2 = "";

	public String getTabNumber2() {
		return tabNumber2;
	}

	public void setTabNumber2(String tabNumber2) {
		String oldValue = this.tabNumber2;
		this.tabNumber2 = tabNumber2;
		if (this.tabNumber2 != oldValue) {
			setDisplay("");
		}
		firePropertyChange("TabNumber", joinMultiple(tabNumber1, oldValue), getTabNumber());
		firePropertyChange("TabNumber2", oldValue, this.tabNumber2);
	}

	/**
	 * Only positive halves are joined: 5 and 0 give "5", 5 and 7 give "5/7", and both zero give
	 * "".
	 */
	public String getHailOut() {
		return joinMultiple(hailOut1, hailOut2);
	}

	@Attribute(required = false)
	private int hailOut1 = 0;

	public int getHailOut1() {
		return hailOut1;
	}

	public void setHailOut1(int hailOut1) {
		int oldValue = this.hailOut1;
		this.hailOut1 = hailOut1;
		if (this.hailOut1 != oldValue) {
			setDisplay("");
		}
		firePropertyChange("HailOut", joinMultiple(oldValue, hailOut2), getHailOut());
		firePropertyChange("HailOut1", oldValue, this.hailOut1);
	}

	@Attribute(required = false)
	private int hailOut2 = 0;

	public int getHailOut2() {
		return hailOut2;
	}

	public void setHailOut2(int hailOut2) {
		int oldValue = this.hailOut2;
		this.hailOut2 = hailOut2;
		if (this.hailOut2 != oldValue) {
			setDisplay("");
		}
		firePropertyChange("HailOut", joinMultiple(hailOut1, oldValue), getHailOut());
		firePropertyChange("HailOut2", oldValue, this.hailOut2);
	}

	public String getHailIn() {
		return joinMultiple(hailIn1, hailIn2);
	}

	@Attribute(required = false)
	private int hailIn1 = 0;

	public int getHailIn1() {
		return hailIn1;
	}

	public void setHailIn1(int hailIn1) {
		int oldValue = this.hailIn1;
		this.hailIn1 = hailIn1;
		if (this.hailIn1 != oldValue) {
			setDisplay("");
		}
		firePropertyChange("HailIn", joinMultiple(oldValue, hailIn2), getHailIn());
		firePropertyChange("HailIn1", oldValue, this.hailIn1);
	}

	@Attribute(required = false)
	private int hailIn2 = 0;

	public int getHailIn2() {
		return hailIn2;
	}

	public void setHailIn2(int hailIn2) {
		int oldValue = this.hailIn2;
		this.hailIn2 = hailIn2;
		if (this.hailIn2 != oldValue) {
			setDisplay("");
		}
		firePropertyChange("HailIn", joinMultiple(hailIn1, oldValue), getHailIn());
		firePropertyChange("HailIn2", oldValue, this.hailIn2);
	}

	@Element(required = false)
	private String comment = "";

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		String oldValue = this.comment;
		this.comment = comment;
		firePropertyChange("Comment", oldValue, this.comment);
	}

	/**
	 * Created with the name "Documents" and this trip; listChanged turns that name into the
	 * property-change name.
	 */
	@ElementList(required = false)
	private VeryObservableList<Document> documents = new VeryObservableList<Document>("Documents", this);

	public List<Document> getDocuments() {
		return documents;
	}

	/**
	 * Built fresh on each call and includes zeros and empty values: trip 7 with no vessel, work
	 * order "W1", fin 2, crew 3, tabs "A" and "", hail out 4 and hail in 0 gives "7 - W1 - 2 - 3 -
	 * A -  - 4 - 0". The second hail values are not included.
	 */
	@Override
	@Attribute(name = "display", required = false)
	public String getDisplay() {
		String display = getGroup();

		if (getVessel() != null) {
			display += " - " + getVessel().getDisplay();
		}

		display += " - " + getWorkOrder();

		display += " - " + getFin();

		display += " - " + getNumberOfCrew();

		display += " - " + getTabNumber1();

		display += " - " + getTabNumber2();

		display += " - " + getHailOut1();

		display += " - " + getHailIn1();

		return display;
	}

	public String getGroup() {
		return getTripNumber() + "";
	}

	public TripDocument() {
		// Any change to the ObsActivities property clears the stored display text.
		addPropertyChangeListener("ObsActivities", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				setDisplay("");
			}
		});
	}

	/**
	 * The document list is cleaned as well, so getIsDirty returns false for both afterwards.
	 */
	@Override
	public void setClean() {
		super.setClean();

		documents.setClean();
	}

	/**
	 * The trip is dirty if its own fields changed or if the document list reports itself dirty.
	 */
	@Override
	public boolean getIsDirty() {
		if (super.getIsDirty()) {
			return true;
		}

		if (documents.getIsDirty()) {
			return true;
		}

		return false;
	}

	/**
	 * Only the child documents are checked here, not the trip's own fields; an exception is logged
	 * and the items gathered so far are returned.
	 */
	@Override
	public List<ValidationItem> validate() {
		List<ValidationItem> validationItems = new ArrayList<ValidationItem>();

		try {
			for (Document item : documents) {
				validationItems.addAll(item.validate());
			}


		} catch (Exception ex) {
			Log.e("Trip", "Validate", ex);
		}

		return validationItems;
	}

	@Override
	public List<ValidationItem> warnings() {
		return new ArrayList<ValidationItem>();
	}

	/**
	 * Copies by a serialize/deserialize round trip, so unmapped caches such as vessel and skipper
	 * are looked up again on the copy.
	 */
	@Override
	public TripDocument clone() {
		TripDocument copy = new TripDocument();

		copy.deserialize(serialize());

		return copy;
	}

	public static TripDocument get(String uid) {
		return (TripDocument) EntityDataSource.get(uid);
	}

	public static List<TripDocument> getAll() {
		return getAll(true);
	}

	public static List<TripDocument> getAll(boolean read) {
		List<IEntity> rawlist = EntityDataSource.getAll(TripDocument.class.getName(), read);

		List<TripDocument> newlist = new ArrayList<TripDocument>();
		for (int i = 0; i < rawlist.size(); i++) {
			newlist.add((TripDocument) rawlist.get(i));
		}
		return newlist;
	}

	/**
	 * An index that is negative or past the end gives null, so an unknown uid returns null.
	 */
	public Document getDocument(String uid) {
		int index = positionByUid(documents, uid);
		if (index < 0 || index >= documents.size()) {
			return null;
		}

		return documents.get(index);
	}

	/**
	 * Orders by creation value first and uses the work order only to break ties between trips with
	 * equal values.
	 */
	@Override
	public int compareTo(IEntity o) {
		TripDocument other = (TripDocument) o;

		if (!getCreated().equals(other.getCreated())) {
			return getCreated().compareTo(other.getCreated());
		}

		return getWorkOrder().compareTo(other.getWorkOrder());
	}

	@Override
	public void listChanged(ListChangedEvent event) {
		firePropertyChange(event.getListName(), null, event.getSourceList());

	}

	// Joins the non-empty values with "/"
	public String joinMultiple(String... values) {
		// A separator is added only when text already precedes the value, so ("", "B") gives "B"
		// and not "/B".
		StringBuilder sb = new StringBuilder();

		for (String value : values) {
			if (value.length() > 0) {
				if (sb.length() > 0) {
					sb.append("/");
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

	// Joins the positive values with "/"
	public String joinMultiple(int... values) {
		// Zero and negative values are skipped, so (0, 3) gives "3" and (0, 0) gives "".
		StringBuilder sb = new StringBuilder();

		for (int value : values) {
			if (value > 0) {
				if (sb.length() > 0) {
					sb.append("/");
				}
				sb.append(value);
			}
		}
		return sb.toString();
	}

}

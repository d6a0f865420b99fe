/*
 * Wraps a list of TripDocument entities as an XML root so that a batch of trips can be read from
 * one XML string into this object with a Simple Persister.
 */
package com.zenlatix.ghlskippers.businessobjects;

import com.zenlatix.amrbase.businessobjects.IEntity;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root
public class TripDocumentList {

	@ElementList(required = false)
	private ArrayList<TripDocument> tripDocuments = new ArrayList<TripDocument>();

	public List<? extends IEntity> getTripDocuments() {
		return tripDocuments;
	}

	/**
	 * Clears the list first, so a null argument leaves it empty; an entry that is not a
	 * TripDocument throws ClassCastException.
	 */
	public void setListItems(List<IEntity> value) {
		getTripDocuments().clear();
		if (value == null) {
			return;
		}
		for (IEntity trip : value) {
			add((TripDocument)trip);
		}
	}

	public void add(TripDocument item){
		tripDocuments.add(item);
	}

	public void remove(int index) {
		tripDocuments.remove(index);
	}

	public void remove(TripDocument item){
		tripDocuments.remove(item);
	}

	/**
	 * Reads into this existing instance; a parse error is printed and not rethrown, so the caller
	 * gets no signal of failure.
	 */
	public void deserialize(String xml){
		Persister persister = new Persister();
		try {
			persister.read(this,new StringReader(xml));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

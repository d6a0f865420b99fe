/*
 * Describes one validation failure: the entity and field involved, the message to show, and where
 * the field sits on screen, given as a tab name and an int group. The nested Messages class builds
 * message texts from string resources looked up through Cache.getString. toString returns the
 * message, so the item displays as that text.
 */
package com.zenlatix.amrbase.businessobjects;

import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.utility.Cache;

public class ValidationItem {

	private IEntity contextEntity;
	private String fieldName;
	private String errorMessage;
	/**
	 * An int despite its name; the constructor taking only a tab name leaves it 0.
	 */
	private int groupName;
	/**
	 * Left null by the constructor taking only an int group.
	 */
	private String tabName;

	public IEntity getContextEntity() {
		return contextEntity;
	}
	public void setContextEntity(IEntity contextEntity) {
		this.contextEntity = contextEntity;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getTabName() {
		return tabName;
	}
	public void setTabName(String tabName) {
		this.tabName = tabName;
	}
	public int getGroupName() {
		return groupName;
	}
	public void setGroupName(int groupName) {
		this.groupName = groupName;
	}
	public ValidationItem(IEntity contextEntity, String fieldName, String errorMessage, int groupName) {
		super();
		this.contextEntity = contextEntity;
		this.fieldName = fieldName;
		this.errorMessage = errorMessage;
		this.groupName = groupName;
	}

	public ValidationItem(IEntity contextEntity, String fieldName, String errorMessage, String tabName) {
		super();
		this.contextEntity = contextEntity;
		this.fieldName = fieldName;
		this.errorMessage = errorMessage;
		this.tabName = tabName;
	}

	public ValidationItem(IEntity contextEntity, String fieldName, String errorMessage, String tabName, int groupName) {
		super();
		this.contextEntity = contextEntity;
		this.fieldName = fieldName;
		this.errorMessage = errorMessage;
		this.tabName = tabName;
		this.groupName = groupName;
	}

	/**
	 * Builds an item with no context entity, so getContextEntity returns null.
	 */
	public ValidationItem(String fieldName, String errorMessage, String tabName, int groupName) {
		super();
		this.fieldName = fieldName;
		this.errorMessage = errorMessage;
		this.tabName = tabName;
		this.groupName = groupName;
	}

	@Override
	public String toString() {
		return errorMessage;
	}

	public static class Messages {
		/**
		 * The name parameters are string resource ids. Of these messages only this one ends with a
		 * line break, so several required messages joined together fall on separate lines.
		 */
		public static String required(int name) {
			return String.format("%s %s\r\n", Cache.getString(name), Cache.getString(R.string.err_required));
		}
		public static String digits(int name, int digits) {
			return String.format("%s %s", Cache.getString(name), Cache.getString(R.string.err_digits, digits));
		}
		/**
		 * Both min and max append the err_required text after the limit text.
		 */
		public static String min(int name, int value) {
			return String.format("%s %s %s", Cache.getString(name), Cache.getString(R.string.err_min, value), Cache.getString(R.string.err_required));
		}
		public static String max(int name, int value) {
			return String.format("%s %s %s", Cache.getString(name), Cache.getString(R.string.err_max, value), Cache.getString(R.string.err_required));
		}
		/**
		 * A fixed English lead-in, then the two names, each with its value in parentheses. The
		 * pieces carry their own spaces, so ids resolving to A and B with values 1 and 2 yield
		 * "Invalid combination of A  (1) and  B  (2)".
		 */
		public static String invalid(int one, String oneValue, int two, String twoValue) {
			return String.format("%s %s %s %s %s", "Invalid combination of", Cache.getString(one), " (" + oneValue + ") and ", Cache.getString(two), " (" + twoValue + ")");
		}
	}
}

/*
 * Wraps an ArrayList of entities and reports changes through its list listeners. Adding an entity
 * subscribes the list to that entity's property changes, and removing it through the list's remove
 * methods unsubscribes it. Both structural edits and edits inside a member therefore raise a
 * ListChangedEvent carrying the list's name. Each event also marks the list dirty; getIsDirty also
 * asks the members, and setClean resets the list and its members together.
 */
package com.zenlatix.amrbase.businessobjects;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class VeryObservableList<T extends IEntity> implements IVeryObservableList<T>, PropertyChangeListener {

	/**
	 * Notified in the order added; a listener added twice receives each event twice.
	 */
	final private List<IListChangedListener> listChangedListeners;
	private final String listName;
	final private List<T> list;
	private boolean isDirty;

	/**
	 * A null listener is skipped, which lets the one-argument constructor pass null.
	 */
	public VeryObservableList(String listName, IListChangedListener listChangedListener) {
		super();
		list = new ArrayList<>();
		listChangedListeners = new ArrayList<>();
		this.listName = listName;
		if (listChangedListener != null) addListener(listChangedListener);
	}

	public VeryObservableList(String listName) {
		this(listName, null);
	}

	/**
	 * object must not be null: it is stored before the subscription call dereferences it.
	 */
	@Override
	public boolean add(T object) {
		final boolean ret = list.add(object);
		object.addPropertyChangeListener(this);
		fireListChangedEvent();
		return ret;
	}

	@Override
	public void add(int location, T object) {
		list.add(location, object);
		object.addPropertyChangeListener(this);
		fireListChangedEvent();
	}

	/**
	 * Fires even when the entity was not in the list, so a miss still marks the list dirty.
	 */
	public boolean remove(T entity) {
		final boolean didRemove = list.remove(entity);
		if (didRemove) {
			entity.removePropertyChangeListener(this);
		}
		fireListChangedEvent();
		return didRemove;
	}

	@Override
	public T remove(int location) {
		final T removed = list.remove(location);
		if (removed != null) {
			removed.removePropertyChangeListener(this);
		}
		fireListChangedEvent();
		return removed;
	}

	@Override
	public boolean remove(Object object) {
		return remove(object, true);
	}

	/**
	 * Chosen over remove(T) when the argument's static type is not T. Like remove(T), it also
	 * unsubscribes the list from the removed entity. A non-IEntity argument throws
	 * ClassCastException.
	 */
	public boolean remove(Object object, boolean fire) {
		final boolean didRemove = list.remove((IEntity)object);
		if (didRemove) {
			((IEntity) object).removePropertyChangeListener(this);
		}
		// With fire false the element is still removed and unsubscribed, but no event is sent and
		// the dirty flag is not set here, because setDirty runs inside fireListChangedEvent.
		if (fire) fireListChangedEvent();
		return didRemove;
	}

	// Out-of-range locations yield null instead of throwing
	@Override
	public T get(final int location) {
		// Negative locations are not checked and still throw from ArrayList.get.
		return location >= list.size() ? null : list.get(location);
	}
	
	@Override
	public void addListener(IListChangedListener listener) {
		listChangedListeners.add(listener);
	}
	
	@Override
	public void removeListener(IListChangedListener listener) {
		listChangedListeners.remove(listener);
	}
	
	/**
	 * Marks the list dirty before notifying, so listeners already see getIsDirty true. Listeners
	 * must not add or remove listeners from inside listChanged, as that would break the for-each
	 * over the ArrayList.
	 */
	private void fireListChangedEvent() {
		setDirty();
		for(IListChangedListener listener : listChangedListeners) {
			listener.listChanged(new ListChangedEvent(listName, this));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		fireListChangedEvent();
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		// Each add fires its own event, so three entities give three events; an empty collection
		// fires nothing and returns false, yet still marks the list dirty.
		setDirty();
		boolean ret = false;
		for (T entity : collection) {
			ret |= add(entity);
		}
		return ret;
	}

	@Override
	public boolean addAll(int location, Collection<? extends T> collection) {
		setDirty();
		// Keeps the collection's order: location 2 with [a, b] puts a at 2 and b at 3.
		int i = 0;
		for (T entity : collection) {
			add(location + i, entity);
			++i;
		}
		return i > 0;
	}

	@Override
	public void clear() {
		setDirty();
		// Removes from a copy, since remove edits the backing list that the loop would otherwise
		// be iterating; each element fires its own event.
		removeAll(new ArrayList<>(list));
	}

	@Override
	public boolean contains(Object object) {
		return list.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return list.containsAll(collection);
	}

	@Override
	public boolean isEmpty() {
		return list.isEmpty();
	}

	public boolean getIsDirty() {
		// Dirty if the list itself changed or any member reports itself dirty.
		if (isDirty) return true;
		for (T entity : list)
			if (entity.getIsDirty())
				return true;
		return false;
	}

	public void setDirty() {
		isDirty = true;
	}

	public void setClean() {
		// Cleans every member as well, so getIsDirty reads false right after.
		for (T entity : list) entity.setClean();
		isDirty = false;
	}

	/**
	 * Changes made through this iterator, the list iterators or subList go straight to the backing
	 * list, with no event and no change of subscription.
	 */
	@Override
	public Iterator<T> iterator() {
		return list.iterator();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return removeAll(collection, true);
	}

	public boolean removeAll(Collection<?> collection, boolean fire) {
		// True if at least one element was removed.
		boolean ret = false;
		for (Object entity : collection) {
			ret |= remove(entity, fire);
		}
		return ret;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public Object[] toArray() {
		return list.toArray();
	}

	@Override
	public <T1> T1[] toArray(T1[] array) {
		return list.toArray(array);
	}

	@Override
	public int indexOf(Object object) {
		return list.indexOf(object);
	}

	@Override
	public int lastIndexOf(Object object) {
		return list.lastIndexOf(object);
	}

	@Override
	public ListIterator<T> listIterator() {
		return list.listIterator();
	}

	@Override
	public ListIterator<T> listIterator(int location) {
		return list.listIterator(location);
	}

	@Override
	public T set(int location, T object) {
		// The list moves its subscription from the replaced entity to the new one, as remove and
		// add do.
		final T replaced = list.set(location, object);
		replaced.removePropertyChangeListener(this);
		object.addPropertyChangeListener(this);
		fireListChangedEvent();
		return replaced;
	}

	@Override
	public List<T> subList(int start, int end) {
		return list.subList(start, end);
	}
}

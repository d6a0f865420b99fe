/*
 * Binds a tree of Android views to an IEntity in both directions. The constructor walks the view
 * tree once. It subscribes the form to the field edits of every ICustomComponent and to the
 * entity's property changes, then fills each component with its current value. A field edit is
 * written into the entity by property name. A property change is pushed to every view whose tag
 * equals that property name, then the save entity is saved and the optional saving listener is
 * told. setEntity swaps the bound entity and refills the form, and disableListeners pauses both
 * directions.
 */
package com.zenlatix.amrbase.businessobjects;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenlatix.amrbase.ui.controls.ICustomComponent;
import com.zenlatix.amrbase.ui.controls.IFieldChanged;
import com.zenlatix.amrbase.ui.controls.IFieldChangedListener;
import com.zenlatix.amrbase.ui.controls.ListItemSpinner;
import com.google.android.material.textfield.TextInputLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.util.ArrayList;
import java.util.List;

public class EntityForm implements PropertyChangeListener, IFieldChangedListener {
    /**
     * While true, fieldChanged and propertyChange both return at once. Control edits then do not
     * reach the entity, and entity changes neither update controls nor trigger a save.
     */
    private boolean disableListeners;

    public void setEntitySavingListener(IIEntitySavingListener entitySavingListener) {
        this.entitySavingListener = entitySavingListener;
    }

    public void removeEntitySavingListener() {
        this.entitySavingListener = null;
    }


    /**
     * Told after each save that propertyChange triggers; null means nobody is told.
     */
    private IIEntitySavingListener entitySavingListener;

    public void disableListeners() {
        this.disableListeners = true;
    }


    public void enableListeners() {
        this.disableListeners = false;
    }

    private final View view;
    private IEntity entity;
    /**
     * Target of save() and of the saving listener, and the fallback source in
     * getEntityPropertyValue; it may differ from the entity being displayed.
     */
    private IEntity saveEntity;
    /**
     * Proxies created for cascading spinners; kept so setEntity can move them from the old entity
     * to the new one.
     */
    private final List<PropertyChangeListener> parentListeners = new ArrayList<>();

    public IEntity getEntity() {
        return entity;
    }

    /**
     * Keeps the save target in step. If the form was saving the displayed entity itself, the new
     * entity becomes the save target too. Otherwise the separate save entity is kept. Example:
     * built with (a, a), then setEntity(b) gives (b, b); built with (a, s), then setEntity(b)
     * gives (b, s).
     */
    public void setEntity(IEntity entity) {
        setEntity(entity, this.entity == this.saveEntity ? entity : this.saveEntity);
    }

    public void setEntity(IEntity entity, IEntity saveEntity) {
        // The listeners, the form's and the cascading spinners', move from the old entity to the
        // new one, so events from the replaced entity stop reaching this form. A current entity
        // must already be set.
        this.entity.removePropertyChangeListener(this);
        for (PropertyChangeListener listener : parentListeners) this.entity.removePropertyChangeListener(listener);
        this.entity = entity;
        this.saveEntity = saveEntity;
        this.entity.addPropertyChangeListener(this);
        for (PropertyChangeListener listener : parentListeners) this.entity.addPropertyChangeListener(listener);

        // Refills every component from the new entity, because no property change events are fired
        // for the swap.
        setAllFormValues(view);
    }


    public EntityForm(View view, IEntity entity) {
        this(view, entity, entity);
    }

    /**
     * The entity may be null here, in which case no property listener is added; registration and
     * filling still run over the whole view tree.
     */
    public EntityForm(View view, IEntity entity, IEntity saveEntity) {
        this.view = view;
        this.entity = entity;
        this.saveEntity = saveEntity;
        if (entity != null) {
            this.entity.addPropertyChangeListener(this);
        }
        registerWithAllComponentChildren(view);
        setAllFormValues(view);
    }

    public void notifyDataSetChanged() {
        setAllFormValues(view);
    }

    /**
     * Runs for every property change the entity reports, including those caused by this form's own
     * fieldChanged, so each edit that the entity announces also saves the save entity.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (disableListeners){
            return;
        }
        List<View> thingsToChange = findAllViewsByTag(evt.getPropertyName());

        for (View control : thingsToChange) {
            if (control != null) {
                updateOnUiThread(control, evt);
            }
        }

        if (saveEntity != null) {
            saveEntity.save();
        }
        if (entitySavingListener != null){
            entitySavingListener.onSaving(saveEntity);
        }
    }

    /**
     * Updates happen only when the root view's context is an Activity; with any other context the
     * control is left unchanged. Each tagged view is cast to ICustomComponent, so views tagged
     * with a property name must implement it.
     */
    private void updateOnUiThread(final View control, final PropertyChangeEvent evt) {
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ICustomComponent) control).updateField(evt.getNewValue());
                }
            });
        }

    }

    /**
     * The component supplies both the property name and the new value; with no entity bound the
     * edit is dropped.
     */
    @Override
    public void fieldChanged(IFieldChanged sender) {
        if (disableListeners){
            return;
        }
        if (entity != null) {
            entity.setEntityPropertyValue(sender.getEntityPropertyName(), sender.getNewValue());
        }
    }

    /**
     * Reads from the displayed entity first and falls back to the save entity only when that
     * yields null. Example: entity returns null for a name and the save entity holds 5, so 5 is
     * returned.
     */
    public Object getEntityPropertyValue(String propertyName) {
        Object result = null;

        if (entity != null) {
            result = entity.getEntityPropertyValue(propertyName);
        }
        if (result == null && saveEntity != null) {
            result = saveEntity.getEntityPropertyValue(propertyName);
        }
        return result;
    }


    /**
     * Unlike setAllFormValues, this recursion also descends into component views that are
     * ViewGroups.
     */
    private void registerWithAllComponentChildren(View view) {
        if (view instanceof ICustomComponent) {

            // Clear first so the listener is not registered multiple times.
            ((ICustomComponent) view).clearFieldChangedListeners();
            ((ICustomComponent) view).addFieldChangedListener(this);
            if (view instanceof ListItemSpinner) {
                final ListItemSpinner spin = (ListItemSpinner) view;
                if (spin.getParentFieldName() != null && spin.getParentFieldName().length() > 0) {
                    // The proxy keeps the property name, so setEntity can move the listener.
                    PropertyChangeListener parentListener = new PropertyChangeListenerProxy(spin.getParentFieldName(), new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // The string concatenation turns a null new value into the text "null"
                            // rather than passing null.
                            spin.setParentUid("" + evt.getNewValue());
                        }
                    });
                    parentListeners.add(parentListener);
                    ((Entity) entity).addPropertyChangeListener(parentListener);

                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                registerWithAllComponentChildren(viewGroup.getChildAt(index));
            }
        }
    }

    private List<View> findAllViewsByTag(Object tag) {
        ArrayList<View> views = new ArrayList<View>();
        findAllViewsByTag(tag, view, views);
        return views;
    }

    /**
     * Depth-first search that includes the starting view. A view with a null tag never matches,
     * since the property name is compared through equals.
     */
    private void findAllViewsByTag(Object tag, View currentView, List<View> matches) {
        if (tag.equals(currentView.getTag())) {
            matches.add(currentView);
        }
        if (currentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) currentView;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                findAllViewsByTag(tag, viewGroup.getChildAt(index), matches);
            }
        }
    }

    /**
     * Recursion stops at a component, so components nested inside a component are not filled.
     */
    private void setAllFormValues(View view) {
        if (view instanceof ICustomComponent) {
            ICustomComponent component = (ICustomComponent) view;
            if (component instanceof ListItemSpinner) {
                final ListItemSpinner spin = (ListItemSpinner) component;
                // The parent uid is set before the spinner's own value, so the spinner has its
                // parent when it receives the value.
                if (spin.getParentFieldName() != null && spin.getParentFieldName().length() > 0) {
                    spin.setParentUid(getEntityPropertyValue(spin.getParentFieldName()).toString());
                }
            }
            component.updateField(getEntityPropertyValue(component.getEntityFieldName()));
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                setAllFormValues(viewGroup.getChildAt(index));
            }
        }
    }

    public void setReadOnly() {
        setReadOnly(view);
    }

    /**
     * Disables and un-clicks each component. It also disables the TextInputLayout two levels up,
     * the usual Material wrapping of an input, and strips an EditText's compound drawables. Like
     * setAllFormValues, it does not descend into components.
     */
    private void setReadOnly(View currentView) {
        if (currentView instanceof ICustomComponent) {
            currentView.setEnabled(false);
            currentView.setClickable(false);
            if (currentView.getParent().getParent() instanceof TextInputLayout){
                ((TextInputLayout) currentView.getParent().getParent()).setEnabled(false);
                ((TextInputLayout) currentView.getParent().getParent()).setClickable(false);
            }
            if (currentView instanceof EditText) {
                ((EditText) currentView).setCompoundDrawables(null, null, null, null);
            }

        } else if (currentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) currentView;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                setReadOnly(viewGroup.getChildAt(index));
            }
        }
    }

    /**
     * Receives the save entity after save() ran, or null when the form has no save entity.
     */
    public interface IIEntitySavingListener{
        void onSaving(IEntity entity);
    }
}

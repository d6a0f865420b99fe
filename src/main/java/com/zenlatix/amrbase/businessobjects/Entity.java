/*
 * Serves as the base for stored business records, carrying a uid, display text, created and
 * updated dates, a version and a dirty flag. The constructor registers the object as its own
 * property-change listener, so a firePropertyChange from a subclass setter marks it dirty and
 * stamps the update time. The save overloads funnel into a Debouncer that runs saveSynchronous.
 * That method updates the stored row if the uid already exists in EntityDataSource and inserts it
 * otherwise, and it can also write an XML backup file. serialize and deserialize go through the
 * application's XML serializer. The reflection helpers read and write a property named in text
 * through its get and set methods.
 */
package com.zenlatix.amrbase.businessobjects;

import android.util.Log;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.R;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Cache;
import com.zenlatix.amrbase.utility.Callback;
import com.zenlatix.amrbase.utility.Debouncer;
import com.zenlatix.amrbase.utility.Utility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Entity extends PropertyChangedNotifier implements PropertyChangeListener, IEntity, Cloneable, Serializable {

    /**
     * The no-arg constructor fills this with a random UUID string. equals and hashCode compare it
     * ignoring case.
     */
    @Attribute(required = false)
    private String uid;
    /**
     * Read from and written to XML through the annotated getDisplay and setDisplay, not through
     * this field.
     */
    private String display;

    @Attribute(required = false)
    private Date created;
    private Date updated;
    private int version;

    /**
     * Set on construction, on every property change and after deserialize. save does nothing while
     * it is false.
     */
    private boolean isDirty;
    /**
     * While true, save calls are ignored entirely, even for dirty records.
     */
    private boolean suppressUpdate;

    /**
     * Built on the first save and rebuilt whenever a call passes a different delay than saveDefer.
     */
    private Debouncer saveDebouncer;
    /**
     * Holds the callback from the most recent save call. The debouncer reads it when it fires, not
     * when it is built.
     */
    private Callback saveMethod;
    private int saveDefer;

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Attribute(name = "display", required = false)
    @Override
    public String getDisplay() {
        return display;
    }

    @Attribute(name = "display", required = false)
    @Override
    public void setDisplay(String display) {
        String oldDisplay = this.display;
        this.display = display;
        firePropertyChange("Display", oldDisplay, display);
    }

    @Override
    public Date getCreated() {
        return created;
    }

    @Override
    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public Date getUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString(){

        return getDisplay();
    }

    @Override
    public void setDirty() {
        // Any change to the dirty state moves the updated date to now.
        this.isDirty = true;
        this.updated = new Date();
    }

    @Override
    public void setClean() {
        this.isDirty = false;
    }

    @Override
    public boolean getIsDirty() {
        return this.isDirty;
    }

    public void setSuppressUpdate(boolean suppressUpdate){
        this.suppressUpdate = suppressUpdate;
    }

    public boolean getSuppressUpdate(){
        return suppressUpdate;
    }

    @Override
    public void insert(){
        EntityDataSource.insert(this);
    }

    @Override
    public void update(){
        EntityDataSource.update(this);
    }

    @Override
    public void delete(){
        String className = getClass().getName();
        // For com.example.Document with uid "abc", this deletes the folder "Document/abc" under
        // app storage before removing the stored row.
        String simpleClassName = className.substring(className.lastIndexOf(".")+1);
        File backupFolder = new File(BaseApplication.getAppStorage(), String.format("%s/%s", simpleClassName, uid));
        Utility.delete(backupFolder);
        EntityDataSource.delete(this);
    }

    public void saveSynchronous() {

        saveSynchronous(true);
    }

    /**
     * The existence check on the uid decides between update and insert. A backup file is written
     * only when suppressBackup is false.
     */
    public void saveSynchronous(boolean suppressBackup) {

        // Save the object to database
        if (EntityDataSource.exists(getUid())) {
            update();
        } else {
            insert();
        }

        // Backup the object to disk
        if (!suppressBackup) {
            writeEntity();
        }
    }

    @Override
    public void save() {
        save(true);
    }

    public void save(boolean suppressBackup) {
        // Debounces saves with a 500 millisecond interval
        save(500, suppressBackup);
    }

    /**
     * Unlike save() and save(boolean), this overload does write a backup file.
     */
    public void save(int defer) {
        save(defer, false);
    }

    public void save(int defer, boolean suppressBackup) {
        // Debounces calls to save to every X m/s.

        save(defer, x -> saveSynchronous(suppressBackup));
    }

    public void save(int defer, Callback method) {
        // Debounces calls to save to every X m/s.

        if (this.getIsDirty() && !this.suppressUpdate) {
            // The debouncer runs the latest call's method, and is built again when the delay
            // changes.
            saveMethod = method;
            if (saveDebouncer == null || saveDefer != defer) {
                saveDefer = defer;
                saveDebouncer = new Debouncer(x -> saveMethod.call(x), defer);
            }

            saveDebouncer.call();
        }
    }

    @Override
    public List<ValidationItem> validate() {

        return new ArrayList<ValidationItem>();
    }

    @Override
    public List<ValidationItem> warnings() {

        return new ArrayList<ValidationItem>();
    }

    /**
     * Scans from the start and returns the first index whose uid matches ignoring case, or -1 when
     * none does. An entity with a null uid in the list throws before a later match is reached.
     */
    public static int positionByUid(List<? extends IEntity> entities, String itemUid){
        int position = -1;

        for(int i = 0; i < entities.size(); i++){
            IEntity entity = entities.get(i);

            if(entity.getUid().equalsIgnoreCase(itemUid)){
                position = i;
                break;
            }
        }

        return position;

    }

    public static int positionByUid(IEntity[] entities, String itemUid){
        int position = -1;

        for(int i = 0; i < entities.length; i++){
            IEntity entity = entities[i];

            if(entity.getUid().equalsIgnoreCase(itemUid)){
                position = i;
                break;
            }
        }

        return position;

    }

    /**
     * Removes only the first matching entry, changes the given list in place and returns that same
     * list. The log shows -1 when nothing was removed.
     */
    public static List<? extends IEntity> removeFromList(List<? extends IEntity> list, String uid){

        int position = positionByUid(list, uid);

        if(position >= 0)
            list.remove(position);

        Log.d(Entity.class.toString(),"Removed: " +  position + ", PostSize: " + list.size());

        return list;
    }

    /**
     * Delegates with an empty display, then stamps both dates and sets the dirty flag, so a new
     * record is ready for save.
     */
    public Entity() {

        this(UUID.randomUUID().toString(), "");

        this.created = new Date();
        this.updated = new Date();
        this.setDirty();
    }

    /**
     * Sets no dates and no dirty flag on its own. It does register this object as its own
     * property-change listener.
     */
    public Entity(String uid, String display){

        this.uid = uid;
        this.display = display;

        addPropertyChangeListener(this);
    }

    @Override
    public String serialize() {

        // If the serializer throws, the stack trace is printed and whatever text was already
        // written is returned, which may be empty.
        StringWriter entityString = new StringWriter();

        try {
            BaseApplication.getInstance().getSerializer().write(this, entityString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entityString.toString();
    }

    @Override
    public boolean deserialize(String serializedString) {

        boolean isSuccessful = false;

        try {
            // Fills this existing instance in place instead of creating a new one. Any failure
            // returns false and leaves the fields as far as the reader got.
            BaseApplication.getInstance().getSerializer().read(this, new StringReader(serializedString));

            // By default, an entity is dirty after being restored
            this.setDirty();

            isSuccessful = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccessful;
    }

    public static boolean cleanList(List<? extends IEntity> list){
        boolean isDirty = false;
        // Clears the dirty flag on every item in the list.
        for(IEntity item : list){
            item.setClean();
        }

        return isDirty;
    }

    /**
     * Returns true as soon as one item is dirty. An empty list gives false.
     */
    public static boolean checkDirty(List<? extends IEntity> list){
        boolean isDirty = false;
        for(IEntity item : list){
            if(item.getIsDirty()){
                return true;
            }
        }

        return isDirty;
    }

    @Override
    public void notifyPropertyChanged(int fieldId) {
        // The dirty flag is set before the parent notifies its listeners, so they already see the
        // record as changed.
        this.setDirty();
        super.notifyPropertyChanged(fieldId);
    }

    @Override
    public boolean equals(Object other){

        if(other == null) return false;

        // The runtime classes must match, so two different subclasses with the same uid are not
        // equal.
        return getClass().equals(other.getClass()) && this.getUid().equalsIgnoreCase(((Entity)other).getUid());
    }

    @Override
    public int hashCode() {
        // Follows equals: the uid, ignoring case.
        return getUid() == null ? 0 : getUid().toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public int compareTo(IEntity another) {

        // A null argument sorts before this entity. Otherwise the display strings are compared.
        if(another == null) return 1;

        return this.getDisplay().compareTo(another.getDisplay());
    }

    @Override
    public boolean isEmpty(){
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Every property-change event refreshes the updated date and marks the record dirty,
        // whatever property changed.
        this.setUpdated(new Date());
        this.setDirty();
    }

    public String getSimpleClassName() {
        String className = getClass().getName();
        return className.substring(className.lastIndexOf(".")+1);
    }

    public File getBackupPath() {
        // The path is built as external files dir, then the user-agent string resource, then the
        // simple class name, then the uid.
        return new File(BaseApplication.getInstance().getExternalFilesDir(null), Cache.getString(R.string.http_useragent) + File.separator + getSimpleClassName() + File.separator + getUid());
    }

    public void writeEntity() {

        // The version label comes from the current time in the pattern "yyyy-MM-dd-HHmm", so a
        // second backup within the same minute reuses the same file name.
        writeEntity(new SimpleDateFormat("yyyy-MM-dd-HHmm", Locale.CANADA).format(new Date()));
    }

    public void writeEntity(String version){

        // Records whose simple class name is UserData, in any letter case, are never written to a
        // backup file.
        if(!getSimpleClassName().equalsIgnoreCase("UserData")){

            // The file name is "<version>.<backup extension>", placed inside the backup folder for
            // this uid.
            String backupFilename = String.format("%s.%s", version, BaseApplication.getBackupExt());
            Utility.writeFile(getBackupPath(), backupFilename, serialize());
        }
    }

    public IEntity clone(){
        throw new UnsupportedOperationException();
    }

    public static void writeEntity(IEntity entity){}


    /**
     * Calls the public method "get" plus the property name, for example "getName" for "Name". A
     * missing method or a failing call is logged, and null is returned.
     */
    public Object getEntityPropertyValue(String propertyName) {

        Object value = null;

        try {

            Method propertyGetter = this.getClass().getMethod("get" + propertyName);
            value = propertyGetter.invoke(this);

        }catch (NoSuchMethodException ex){
            Log.e(Entity.class.getSimpleName(), "Method not found: get" + propertyName + " in class: " + this.getClass().getName(), ex);

        } catch (Exception e) {
            Log.e(Entity.class.getSimpleName(), "Failed get Entity Property Value", e);
        }

        return value;
    }

    public void setEntityPropertyValue(String propertyName, Object newValue) {

        try {

            // The setter's parameter type is taken from the getter's return type, and it falls
            // back to String when no getter exists.
            Class<?> classType = getPropertyClass(propertyName);

            Method propertySetter = this.getClass().getMethod("set" + propertyName, classType);

            if (classType.equals(String.class) && "".equals(newValue)) {
                propertySetter.invoke(this, "");

            } else if (classType.equals(int.class)) {
                // The value is parsed from its toString text, and 0 is used when it will not
                // parse. A null value fails at toString, and that failure is logged by the last
                // catch.
                if (Utility.isIntParsable(newValue.toString())) {
                    propertySetter.invoke(this, Integer.parseInt(newValue.toString()));

                } else {
                    propertySetter.invoke(this, 0);

                }

            } else if (classType.equals(double.class)) {
                if (Utility.isDoubleParsable(newValue.toString())) {
                    propertySetter.invoke(this, Double.parseDouble(newValue.toString()));
                } else {
                    propertySetter.invoke(this, 0);
                }

            } else {
                // Any other type is passed as is, so the value must already match the setter's
                // parameter type.
                propertySetter.invoke(this, newValue);
            }

        } catch (NoSuchMethodException ex) {

        } catch (Exception e) {
            Log.e(Entity.class.getSimpleName(), "Failed field changed: " + propertyName, e);
        }
    }

    /**
     * Returns String for an empty name or when no getter exists, and the return type of "get" plus
     * the name otherwise.
     */
    public Class<?> getPropertyClass(String propertyName) {

        Class<?> propertyClass = String.class;

        if(propertyName.length() > 0){

            try {
                // Method is "get" + propertyname
                Method propertyGetter = this.getClass().getMethod("get" + propertyName);
                propertyClass = propertyGetter.getReturnType();

            }catch (NoSuchMethodException ex){

            }catch (Exception ex) {
                Log.e(Entity.class.getSimpleName(), "Failed get property class: " + propertyName + " from class" + this.getClass(), ex);
            }
        }
        return propertyClass;

    }
 }

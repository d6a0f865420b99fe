/*
 * Base for XML-backed lists of entities read and written with the Simple XML Persister. load first
 * reads a cached file "Lists/<itemType>.xml" and, when none exists, the raw resource of the
 * ListItemInfo registered for the same type. Its text is then deserialized into this object's
 * annotated fields. The static helpers locate, write and clear those files under internal, cache
 * or public external storage. Subclasses supply the list storage through getListItems and
 * setListItems.
 */
package com.zenlatix.amrbase.businessobjects;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root
public abstract class ImportEntity {

    @Attribute(name = "signature", required = false)
    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    private Class<?> classType;

    public Class<?> getClassType() {
        return classType;
    }

    public void setClassType(Class<?> classType) {
        this.classType = classType;
    }

    private String itemType;
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public abstract List<? extends IEntity> getListItems();

    public abstract void setListItems(List<IEntity> value);

    /**
     * Default refuses additions; subclasses provide their own add methods.
     */
    public void add(IEntity entity) {
        throw new java.lang.UnsupportedOperationException();
    }

    public ImportEntity(Class<?> classType) {
        this(classType, "");
    }

    public ImportEntity(Class<?> classType, String itemType) {
        this.classType = classType;
        this.itemType = itemType;
    }

    /**
     * On a serialization error the stack trace is printed and whatever the writer holds so far,
     * possibly an empty string, is returned.
     */
    public String serialize() {
        StringWriter writer = new StringWriter();
        Serializer serializer = new Persister();
        try {
            serializer.write(this, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    /**
     * Fills this existing object rather than creating a new one. A failure is logged with the item
     * type and not rethrown, so callers cannot tell it happened.
     */
    public void deserialize(String values) {
        Serializer serializer = new Persister();
        try {
            serializer.read(this, new StringReader(values));
        } catch (Exception e) {
            Log.e("Update Data Failed", getItemType());
            e.printStackTrace();
        }
    }

    /**
     * Empty stream content only logs a message and leaves the object unchanged.
     */
    public void loadFromInputStream(InputStream inputStream) {
        String values = Utility.readInputStream(inputStream);
        if (values.length() > 0) {
            deserialize(values);
        } else {
            Log.i("Import", "Stream not readable");
        }
    }

    public static File getFile(String itemType) {
        return getFile("Lists", itemType);
    }

    /**
     * Builds the relative path "<className>/<itemType>.xml", for example "Lists/Colors.xml" for
     * type "Colors".
     */
    public static File getFile(String className, String itemType) {
        return BaseApplication.getInstance().getFile(String.format("%s/%s.xml", className, itemType));
    }

    /**
     * Returns false without deleting anything when the cache folder is not writable; otherwise
     * returns the result of deleting the whole folder.
     */
    public static boolean clearCache() {
        File cacheFolder = BaseApplication.getInstance().getFile("Lists");
        if (cacheFolder.canWrite()) {
            return Utility.delete(cacheFolder);
        } else {
            return false;
        }
    }


    /**
     * The buffer is sized from available() and filled with one read. On an IOException the error
     * is logged with the list's label and null is returned.
     */
    public static byte[] getRawBytes(ListItemInfo itemInfo){
        Context context = BaseApplication.getInstance().getApplicationContext();
        byte[] buffer = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(itemInfo.getRawResource());
            int size =inputStream.available();
            buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

        } catch (IOException e) {
            Log.e("RawResource", "Error reading " + context.getString(itemInfo.getLabel()), e);
        }

        return buffer;
    }

    /**
     * Linear scan of the registered list infos; the first one whose type matches exactly wins, and
     * null means the type is not registered.
     */
    public static ListItemInfo getListItemInfoByType(String type) {

        for (ListItemInfo listItemInfo : BaseApplication.getInstance().getItemInfos()) {
            if (listItemInfo.getType().equals(type)){
                return listItemInfo;
            }
        }
        return null;
    }

    public boolean saveToInternal() {
        return saveToInternal(getItemType(), serialize());
    }

    public static boolean saveToInternal(String itemType, String values) {
        return saveToInternal("Lists", itemType, values);
    }

    /**
     * Writes under the application storage root using the same "<className>/<itemType>.xml" layout
     * as getFile.
     */
    public static boolean saveToInternal(String className, String itemType, String values) {
        return Utility.writeFile(BaseApplication.getAppStorage(), String.format("%s/%s.xml", className, itemType), values);
    }

    public boolean saveToExternal() {
        return saveToExternal(getItemType(), serialize());
    }

    public static boolean saveToExternal(String itemType, String values) {
        return saveToExternal("Lists", itemType, values);
    }

    /**
     * Same layout as the internal save, but rooted in the public external directory named "Amr".
     */
    public static boolean saveToExternal(String className, String itemType, String values) {
        return Utility.writeFile(Environment.getExternalStoragePublicDirectory("Amr"), String.format("%s/%s.xml", className, itemType), values);
    }

    public void recacheList(){
        throw new UnsupportedOperationException();
    }

    /**
     * Returns false only when no text was found, meaning no cached file, no registered raw
     * resource, or an empty one. It returns true even if deserialize then failed.
     */
    public boolean load() {
        String values;
        if (getFile(itemType).exists()) {
            values = Utility.readFile(getFile(itemType));
        } else {
            ListItemInfo listItemInfo = getListItemInfoByType(itemType);
            if (listItemInfo != null){
                values = new String(getRawBytes(listItemInfo));
            } else {
                values = "";
            }
        }
        if (values.length() == 0) {
            return false;
        }
        deserialize(values);
        return true;
    }
}

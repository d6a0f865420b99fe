/*
 * Holds one document record whose fields are read and written as XML attributes, with a URL, a
 * folder path, a name, a sort key, a comment, a modified date and a byte length. Each setter calls
 * firePropertyChange, and the Entity base registers itself as a listener that stamps the update
 * time and marks the record dirty. The record maps to a local cache file under app storage, built
 * from the path plus the last segment of the URL. isCached checks that file, and delete removes
 * both the file and the stored row. getAll loads every stored Document through EntityDataSource.
 */
package com.zenlatix.amrbase.businessobjects;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.data.EntityDataSource;
import com.zenlatix.amrbase.utility.Utility;

import ir.mirrajabi.searchdialog.core.Searchable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Document extends Entity implements Searchable {

    @Attribute(required = false)
    private String url = "";

    @Attribute(required = false)
    private String path = "";

    @Attribute(required = false)
    private String name = "";

    @Attribute(required = false)
    private String sortOverride = "";

    @Attribute(required = false)
    private String comment = "";

    /**
     * Defaults to the epoch, new Date(0), when the attribute is absent from the XML.
     */
    @Attribute(required = false)
    private Date modifyDate = new Date(0);

    /**
     * Zero means no size is recorded, and isCached then accepts a cached file of any non-empty
     * size.
     */
    @Attribute(required = false)
    private long length = 0;

    public Document() {
        super();
    }

    /**
     * Java still runs Entity's no-arg constructor first, so this record also gets a random uid,
     * fresh created and updated dates, and the dirty flag.
     */
    public Document(String name, String url, String path){
        this.name = name;
        this.url = url;
        this.path = path;
    }

    @Override
    public String getDisplay() {
        return this.name;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    public String getMimeType(){

        return getMimeType(this.getUrl());
    }

    /**
     * With no dot the URL is taken as a folder and "dir" is returned. Otherwise the text after the
     * last dot goes to MimeTypeMap, so "docs/report.pdf" looks up "pdf". MimeTypeMap gives null
     * for an extension it does not know. A name whose only dot is its first character, such as
     * ".hidden", returns "".
     */
    public static String getMimeType(String url) {
        if (!url.contains(".")) {
            return "dir";
        }

        int pos = url.lastIndexOf('.');
        if (pos > 0) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(url.substring(++pos));
        }
        return "";
    }

    public URL getURLFixed() {

        try
        {
            // Only spaces are escaped. Any other character that java.net.URL rejects still ends in
            // the catch, which logs the error and returns null.
            String documentUri = getUrl().replace(" ", "%20");
            return new URL(documentUri);
        }
        catch (MalformedURLException e){
            Log.e(Document.class.getSimpleName(), "getURLFixed", e);
        }
        return null;
    }

    public String getUrl() {

        // Backslashes become forward slashes only in the returned copy; the stored field keeps its
        // original separators.
        return this.url.replace('\\','/');
    }

    public void setUrl(String url) {
        String oldUrl = this.url;
        this.url = url;
        firePropertyChange("Url", oldUrl, url);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        String oldPath = this.path;
        this.path = path;
        firePropertyChange("Path", oldPath, path);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        firePropertyChange("Name", oldName, name);
    }

    public String getSortOverride() {
        return sortOverride;
    }

    public void setSortOverride(String sortOverride) {
        String oldSortOverride = this.sortOverride;
        this.sortOverride = sortOverride;
        firePropertyChange("SortOverride", oldSortOverride, sortOverride);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        String oldComment = this.comment;
        this.comment = comment;
        firePropertyChange("Comment", oldComment, comment);
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        Date oldModifyDate = this.modifyDate;
        this.modifyDate = modifyDate;
        firePropertyChange("ModifyDate", oldModifyDate, modifyDate);
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        long oldLength = this.length;
        this.length = length;
        firePropertyChange("Length", oldLength, length);
    }

    @Override
    public List<ValidationItem> validate() {
        return new ArrayList<ValidationItem>();
    }

    public boolean isCached(){

        File fPath = getCachePath();

        // A file counts as cached only if it exists, is non-empty, and either matches the recorded
        // length or no length is recorded. With length 2048, a 1024-byte file gives false.
        return (fPath.exists() && fPath.length() > 0 && (fPath.length() == getLength() || getLength() == 0));
    }

    public File getCachePath() {

        String fileUrl = getFixedFilepath();

        return new File(BaseApplication.getAppStorage(), fileUrl);
    }

    public void delete(){

        Utility.delete(getCachePath());
        EntityDataSource.delete(this);
    }

    /**
     * For url "share\\manuals\\a.pdf" and path "manuals/", the result is "manuals/a.pdf". The path
     * is joined directly, so it needs its own trailing separator.
     */
    public String getFixedFilepath() {
        String urlRaw = this.url.replace('\\','/');
        String filename = urlRaw.substring(urlRaw.lastIndexOf('/')+1);
        return path + filename;
    }

    @Override
    public int compareTo(IEntity another) {

        // When this record has a sort override, the two override strings are compared and names
        // are ignored. Otherwise the display names, here the name field, are compared.
        if(this.sortOverride.length() > 0)
            return this.getSortOverride().compareTo(((Document)another).getSortOverride());

        return this.getDisplay().compareTo(another.getDisplay());
    }

    public static List<Document> getAll(){
        return getAll(true);
    }

    /**
     * The deserialize flag is passed straight to EntityDataSource.getAll, and each result is cast
     * to Document.
     */
    public static List<Document> getAll(boolean deserialize){

        List<IEntity> rawList = EntityDataSource.getAll(Document.class.getName(), deserialize);

        List<Document> returnList = new ArrayList<Document>();

        for(IEntity item : rawList){

            returnList.add((Document)item);
        }


        return returnList;

    }



}

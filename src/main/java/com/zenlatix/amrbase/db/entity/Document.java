/*
 * Describes a remote file or folder as an XML-mapped entity: uid and parentUid link entries into a
 * tree, url says where the file comes from, and path is the local folder it belongs in. The local
 * copy lives under the app storage at path plus the last segment of url. isCached compares that
 * copy's size with the recorded length and treats a length of zero as unknown.
 */
package com.zenlatix.amrbase.db.entity;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zenlatix.amrbase.BaseApplication;
import com.zenlatix.amrbase.businessobjects.ValidationItem;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Document extends BaseEntity {

    /**
     * Each new instance gets a fresh random UUID unless the constructor or deserialization
     * replaces it.
     */
    @Attribute
    private String uid = UUID.randomUUID().toString();
    @Attribute(required = false)
    private String parentUid = "";
    @Attribute()
    private String url = "";
    @Attribute()
    private String path = "";
    @Attribute(required = false)
    private String name = "";
    @Attribute(required = false)
    private String sortOverride = "";
    @Attribute(required = false)
    private String comment = "";
    /**
     * Defaults to the epoch (time zero) rather than null.
     */
    @Attribute(required = false)
    private Date modifyDate = new Date(0L);
    @Attribute(required = false)
    private long length = 0L;

    public Document(String uid, String parentUid, String name, String url, String path) {
        this.uid = uid;
        this.parentUid = parentUid;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    public Document() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    public String getMimeType() {
        return Document.getMimeType(getUrl());
    }

    /**
     * Text with no dot at all, such as "docs/reports", counts as a directory. Otherwise the text
     * after the last dot is looked up, so "a/b.pdf" looks up "pdf". The dot may sit in a folder
     * name, and unknown extensions give null from the map. A dot only at index 0 gives an empty
     * string.
     */
    public static String getMimeType(String path) {
        if (!path.contains(".")) {
            return "dir";
        }
        final int i = path.lastIndexOf('.');
        if (i > 0) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(path.substring(i + 1));
        } else {
            return "";
        }
    }

    public URL getURLFixed() {
        try {
            return new URL(getUrl().replace(" ", "%20"));
        } catch (MalformedURLException e) {
            Log.e("Document", "getURLFixed", e);
            return null;
        }
    }

    /**
     * Backslashes become forward slashes on each read, but the stored field keeps them, so
     * serialization writes the original text.
     */
    public String getUrl() {
        return url.replace('\\', '/');
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortOverride() {
        return sortOverride;
    }

    public void setSortOverride(String sortOverride) {
        this.sortOverride = sortOverride;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public long getLength() {return length;}

    public void setLength(long length){this.length = length;}

    public List<ValidationItem> validate() {
        List<ValidationItem> errors = new ArrayList<>();
        return errors;
    }

    /**
     * A cached file must exist and be non-empty, and its size must match length unless length is
     * 0. So a 2048-byte file counts as cached for length 2048 or 0, but not for 1024.
     */
    public boolean isCached(){
        File file = getCachePath();
        return file.exists() && file.length() > 0 &&
                (file.length() == getLength() || getLength() == 0);
    }

    public File getCachePath() {
        String fullPath = getFixedFilepath();
        return new File(BaseApplication.getAppStorage(), fullPath);
    }

    public String getFixedFilepath() {
        // file name of the url appended to the local path
        String url = this.url.replace('\\', '/');
        String filename = url.substring(url.lastIndexOf('/') + 1);
        return this.path + filename;
    }
}

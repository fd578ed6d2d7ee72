/*
 * Describes one backup that can be restored, identified either by a content Uri or by a name, file
 * name and path. Items sort and compare equal by a numeric id, which the name-based constructor
 * takes from the current time in milliseconds.
 */
package com.renvirix.tmair.Model;

import android.net.Uri;

import java.util.Date;

public class RestoreItem implements Comparable {
    private String name;
    private String filename;
    private String filepath;
    private long id;
    private Uri mContentUri;

    /**
     * The id stays 0 and the name fields stay null until their setters are called.
     */
    public RestoreItem(Uri uri) {
        mContentUri = uri;
    }

    public void setContentUri(Uri value) {
        mContentUri = value;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RestoreItem(String name, String filename, String filePath) {
        // Two items created in the same millisecond get the same id, so they compare as 0 and test
        // equal.
        this.id = new Date().getTime();
        this.name = name;
        this.filename = filename;
        this.filepath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    @Override
    public int compareTo(Object compareObj) {
        // Ascending by id. An argument that is not a RestoreItem throws ClassCastException.
        boolean isGreaterThan = this.getId() > ((RestoreItem) compareObj).getId();
        boolean isEqual = this.getId() == ((RestoreItem) compareObj).getId();
        return isGreaterThan ? 1 : isEqual ? 0 : -1;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if ((obj != null) && (obj.getClass() == this.getClass())) {
            RestoreItem other = (RestoreItem) obj; // do a safe cast after type checking!
            result = this.id == other.getId();
        }
        return result;
    }
}

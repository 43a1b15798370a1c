/*
 * Holds one download's record (path, total and completed counts, status, icon address, name and a
 * size string) and converts it to and from a database row. The Cursor constructor reads a row by
 * column name, and getContentValues writes the same column names back, so a model saved with
 * getContentValues can be rebuilt from a query on that table. Two fields are stored under
 * different column names: iconPicUrl as smallPicUrl and sourSize as sourceSize.
 */
package com.soltelor.app.model.db.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class DownloadInfoModel implements Serializable {
    private static final long serialVersionUID = 1113447392810002088L;
	private String path;
    private int max;
    private int done;
    private String name;
    private String iconPicUrl;
    private int status;
    private String sourSize;

    /**
     * Leaves sourSize null, so getContentValues will put a null sourceSize for a model built here.
     */
    public DownloadInfoModel(String path, int max, int done, int status, String icon, String name) {
        this.path = path;
        this.max = max;
        this.done = done;
        setStatus(status);
        setIconPicUrl(icon);
        this.name = name;
    }

    /**
     * Expects the cursor to be positioned on a row already. Column positions are looked up by name
     * each time, so the column order of the query does not matter.
     */
    public DownloadInfoModel(Cursor cursor) {

        this.path = cursor.getString(cursor.getColumnIndex("path"));
        this.max = cursor.getInt(cursor.getColumnIndex("max"));
        this.done = cursor.getInt(cursor.getColumnIndex("done"));
        setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        setIconPicUrl(cursor.getString(cursor.getColumnIndex("smallPicUrl")));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.sourSize = cursor.getString(cursor.getColumnIndex("sourceSize"));
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPicUrl() {
        return iconPicUrl;
    }

    public void setIconPicUrl(String iconPicUrl) {
        this.iconPicUrl = iconPicUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSourSize()
    {
    	return sourSize;
    }
    public void setSourSize(String sourSize)
    {
    	this.sourSize = sourSize;
    }
    
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("path", getPath());
        cv.put("max", getMax());
        cv.put("done", getDone());
        cv.put("status", getStatus());
        cv.put("smallPicUrl", getIconPicUrl());
        cv.put("name", getName());
        cv.put("sourceSize", getSourSize());
        return cv;
    }
}

package com.soltelor.app.model.db.table;

/**
 * Base of the xUtils table classes in this package. id is a plain column here; a table that
 * needs another key declares its own @Id field, which takes precedence.
 */
public abstract class EntityBase {

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

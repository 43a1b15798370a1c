package com.soltelor.app.model.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One row per alarm item. item is the alarm's id (AlarmModel.id), stored as the key column "id",
 * so getAlarm(id) finds what saveAlarm stored and saving the same item again replaces its row.
 * days lists the repeat days (empty: every day).
 */
@Table(name = "AlarmTable")
public class AlarmTable extends EntityBase {

    @Column(column = "id")
    @Id
    @NoAutoIncrement
    public int item;
    @Column(column = "title")
    public String title;
    @Column(column = "enabled")
    public boolean enabled;
    @Column(column = "hour")
    public int hour;
    @Column(column = "minute")
    public int minute;
    @Column(column = "days")
    public String days;

    public int getId() {
        return item;
    }
}

package com.soltelor.app.model.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One weight per day. The day ("yyyy-MM-dd", as DbHelper passes it) is the key, so saving a
 * weight again for the same day replaces that day's row instead of adding a second one. uid tells
 * whose weight it is; upload tells whether it has been sent to the server.
 */
@Table(name = "WeightTable")
public class WeightTable extends EntityBase {

    @Column(column = "ctime")
    @Id
    @NoAutoIncrement
    public String ctime;
    @Column(column = "uid")
    public int uid;
    @Column(column = "weight")
    public float weight;
    @Column(column = "upload")
    public boolean upload;
}

/* Small working replacement of xUtils for this project (no registry serves it). */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A query on the table of one entity class for DbUtils.findFirst/findAll:
 * Selector.from(X.class).where("col", "=", value).and("col", ">", value).orderBy("col", desc).
 * The operator goes into the SQL as given; every value is bound as a parameter.
 */
public class Selector {

    private final Class<?> entityType;
    private final StringBuilder whereClause = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<String>();
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereClause.setLength(0);
        whereArgs.clear();
        appendCondition(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereClause.length() > 0) whereClause.append(" AND ");
        appendCondition(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        if (orderBy.length() > 0) orderBy.append(", ");
        orderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
        return this;
    }

    private void appendCondition(String columnName, String op, Object value) {
        whereClause.append('"').append(columnName).append('"');
        if (value == null) {
            // A bound NULL never compares equal, so = and != become IS NULL / IS NOT NULL.
            whereClause.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
            return;
        }
        whereClause.append(' ').append(op).append(" ?");
        whereArgs.add(toArg(value));
    }

    /** Values in the form DbUtils stores them: booleans as 1/0, dates as milliseconds. */
    private static String toArg(Object value) {
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        return String.valueOf(value);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT for the given table name; its parameters are getWhereArgs(). */
    public String toSql(String tableName) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (whereClause.length() > 0) sql.append(" WHERE ").append(whereClause);
        if (orderBy.length() > 0) sql.append(" ORDER BY ").append(orderBy);
        return sql.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[whereArgs.size()]);
    }
}

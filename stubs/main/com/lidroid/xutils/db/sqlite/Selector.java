// Stand-in for xUtils 2 (com.lidroid.xutils): a query on one entity's table, its value passed as a parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.Date;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private String where;
    private Object value;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        this.where = column + " " + op + " ?";
        this.value = value;
        return this;
    }

    public Selector orderBy(String column) {
        this.orderBy = column;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT of the given columns from table; the WHERE value is added to args. */
    public String toSql(String columns, String table, List<String> args) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"").append(table).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where);
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0")
                    : value instanceof Date ? String.valueOf(((Date) value).getTime()) : String.valueOf(value));
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }
}

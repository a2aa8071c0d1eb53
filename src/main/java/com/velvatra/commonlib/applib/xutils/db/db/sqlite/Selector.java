/*
 * Builds a parameterized WHERE clause for one entity type: where() starts over and and() appends
 * with AND. Each non-null condition adds a quoted column with a ? placeholder and keeps its value
 * as a string argument. The getters pass the clause, arguments and limit to the code that runs the
 * query.
 */
package com.velvatra.commonlib.applib.xutils.db.db.sqlite;

import com.velvatra.commonlib.applib.xutils.db.db.table.TableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查询条件：Selector.from(X.class).where("a", "=", v).and("b", "<", w).limit(n)。
 * 值作为参数绑定，不拼进 SQL。
 */
public class Selector {

    private static final List<String> OPERATORS = Arrays.asList(
            "=", "!=", "<>", "<", "<=", ">", ">=", "LIKE", "like");

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        append(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        // Without an earlier where(), the first and() adds no leading AND.
        if (where.length() > 0) {
            where.append(" AND ");
        }
        append(columnName, op, value);
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    private void append(String columnName, String op, Object value) {
        // Column name and operator are pasted into the SQL text rather than bound, so only
        // identifier-shaped names and listed operators pass.
        if (!columnName.matches("[A-Za-z_][A-Za-z0-9_]*") || !OPERATORS.contains(op.trim())) {
            throw new IllegalArgumentException("bad condition: " + columnName + " " + op);
        }
        Object columnValue = TableUtils.toColumnValue(value);
        // A null cannot be compared through a placeholder, so = becomes IS NULL, every other
        // operator becomes IS NOT NULL, and no argument is added.
        if (columnValue == null) {
            where.append('"').append(columnName).append('"')
                    .append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append('"').append(columnName).append("\" ").append(op.trim()).append(" ?");
            // Values are bound as strings; e.g. true becomes 1 through toColumnValue and then "1".
            args.add(String.valueOf(columnValue));
        }
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * WHERE 子句(不含 WHERE)，没有条件时为 null。
     */
    public String getWhereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return args.toArray(new String[args.size()]);
    }

    public int getLimit() {
        return limit;
    }
}

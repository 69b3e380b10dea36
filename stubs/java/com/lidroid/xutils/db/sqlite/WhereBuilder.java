// Stand-in for xUtils 2's WhereBuilder (library not served here): one "column op ?" condition, value bound.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    private final String clause;
    private final Object value;

    private WhereBuilder(String columnName, String op, Object value) {
        this.clause = columnName + " " + op + " ?";
        this.value = value;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(columnName, op, value);
    }

    public String getClause() {
        return clause;
    }

    public String[] getArgs() {
        return new String[]{String.valueOf(value)};
    }
}

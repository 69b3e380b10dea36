// Stand-in for xUtils 2's Selector (library not served here): selects every row of an entity's table.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    final Class<?> entityType;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }
}

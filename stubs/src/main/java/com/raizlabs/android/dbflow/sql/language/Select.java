// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.Select: SELECT of columns (all when
// none are given) or of COUNT(*).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {

    final boolean count;
    private final IProperty[] properties;

    Select(IProperty... properties) {
        this(false, properties);
    }

    Select(boolean count, IProperty... properties) {
        this.count = count;
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    String getQuery() {
        StringBuilder query = new StringBuilder("SELECT ");
        if (count) {
            // This stub always writes COUNT(*), even when properties are given, where DBFlow
            // counts over those properties.
            query.append("COUNT(*)");
        } else if (properties == null || properties.length == 0) {
            query.append('*');
        } else {
            for (int i = 0; i < properties.length; i++) {
                query.append(i > 0 ? "," : "").append(properties[i].getQuery());
            }
        }
        return query.toString();
    }
}

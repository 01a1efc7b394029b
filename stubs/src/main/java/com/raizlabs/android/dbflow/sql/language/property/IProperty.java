// Stand-in for DBFlow 4's com.raizlabs.android.dbflow.sql.language.property.IProperty: a column of a table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty<P extends IProperty> {

    NameAlias getNameAlias();

    String getQuery();

    Class<?> getTable();

    P withTable();
}

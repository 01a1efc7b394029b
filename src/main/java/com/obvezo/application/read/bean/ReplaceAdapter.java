/*
 * Maps Replace objects to the Replace table for DBFlow. It holds typed column properties for
 * building queries and the SQL strings for create, insert, update and delete. Its bind methods
 * fill those statements' placeholders by position, and loadFromCursor reads rows back. Booleans
 * are stored as 1 or 0 integers. The auto-increment saver from createSingleModelSaver uses
 * getAutoIncrementingId and updateAutoIncrement to carry the table-generated id onto the model.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class ReplaceAdapter extends ModelAdapter<Replace> {
  /**
   * Each property's column name must match a column in getCreationQuery, because the properties
   * are used to build WHERE clauses such as the one in getPrimaryConditionClause.
   */
  public static final Property<Integer> ID = new Property<>(Replace.class, "id");

  public static final Property<String> NAME = new Property<>(Replace.class, "name");

  public static final Property<Boolean> ENABLED = new Property<>(Replace.class, "enabled");

  public static final Property<Boolean> NO_REGULAR = new Property<>(Replace.class, "noRegular");

  public static final Property<String> FIRST = new Property<>(Replace.class, "first");

  public static final Property<String> SECOND = new Property<>(Replace.class, "second");

  public static final Property<Integer> ORDER = new Property<>(Replace.class, "order");

  /**
   * Lists all seven columns in table order.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{ID,NAME,ENABLED,NO_REGULAR,FIRST,SECOND,ORDER};

  public ReplaceAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Replace> getModelClass() {
    return Replace.class;
  }

  @Override
  public final Number getAutoIncrementingId(Replace model) {
    return model.getId();
  }

  @Override
  public final void updateAutoIncrement(Replace model, Number id) {
    // intValue narrows the row id the database returns to the int the model stores.
    model.setId(id.intValue());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Replace model) {
    statement.bindLong(1, model.getId());
    // The id takes index 1, so the other columns start after it, matching the seven placeholders
    // of getCompiledStatementQuery().
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Replace model,
      int start) {
    // Offsets 1 to 6 follow the column order of the insert and compiled statements; with start 0
    // they fill the insert statement, with start 1 the compiled one after the id.
    statement.bindStringOrNull(start + 1, model.getName());
    // SQLite has no boolean type, so flags are written as 1 or 0 and read back with getBoolean in
    // loadFromCursor.
    statement.bindLong(start + 2, model.isEnabled() ? 1L : 0L);
    statement.bindLong(start + 3, model.isNoRegular() ? 1L : 0L);
    statement.bindStringOrNull(start + 4, model.getFirst());
    statement.bindStringOrNull(start + 5, model.getSecond());
    statement.bindLong(start + 6, model.getOrder());
  }

  // binds the id for the delete statement
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Replace model) {
    // Only the id is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindLong(1, model.getId());
  }

  // binds all columns and the id for the update statement
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Replace model) {
    // Indexes 1 to 7 are the SET values of getUpdateStatementQuery(), including the id itself; index 8 is the id in its
    // WHERE clause.
    statement.bindLong(1, model.getId());
    statement.bindStringOrNull(2, model.getName());
    statement.bindLong(3, model.isEnabled() ? 1L : 0L);
    statement.bindLong(4, model.isNoRegular() ? 1L : 0L);
    statement.bindStringOrNull(5, model.getFirst());
    statement.bindStringOrNull(6, model.getSecond());
    statement.bindLong(7, model.getOrder());
    statement.bindLong(8, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Replace model) {
    //noinspection WrongConstant
    model.setId(cursor.getIntOrDefault("id"));
    //noinspection WrongConstant
    model.setName(cursor.getStringOrDefault("name"));
    int index_enabled = cursor.getColumnIndex("enabled");
    // Index -1 means the cursor has no such column. In that case, or when the value is NULL, the
    // flag falls back to false.
    if(index_enabled != -1 && !cursor.isNull(index_enabled)) {
      model.setEnabled(cursor.getBoolean(index_enabled));
    } else {
      model.setEnabled(false);
    }
    int index_noRegular = cursor.getColumnIndex("noRegular");
    if(index_noRegular != -1 && !cursor.isNull(index_noRegular)) {
      model.setNoRegular(cursor.getBoolean(index_noRegular));
    } else {
      model.setNoRegular(false);
    }
    //noinspection WrongConstant
    model.setFirst(cursor.getStringOrDefault("first"));
    //noinspection WrongConstant
    model.setSecond(cursor.getStringOrDefault("second"));
    //noinspection WrongConstant
    model.setOrder(cursor.getIntOrDefault("order"));
  }

  @Override
  public final boolean exists(Replace model, DatabaseWrapper database) {
    // An id of 0 or less is treated as an unsaved model, so the count query runs only for positive
    // ids.
    return model.getId() > 0 && SQLite.selectCountOf().from(Replace.class).where(getPrimaryConditionClause(model)).hasData(database);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Replace model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(ID.eq((int)model.getId()));
    return clause;
  }

  @Override
  public final String getTableName() {
    // Backticks quote the name because REPLACE is an SQL keyword, and the same holds for the
    // `order` column.
    return "`Replace`";
  }

  @Override
  public final com.raizlabs.android.dbflow.sql.saveable.ModelSaver<Replace> createSingleModelSaver() {
    return new com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver<>();
  }

  @Override
  public final String getInsertStatementQuery() {
    // The id column is left out so SQLite assigns it through AUTOINCREMENT. The compiled query
    // below includes it for rows that already carry an id.
    return "INSERT INTO `Replace`(`name`,`enabled`,`noRegular`,`first`,`second`,`order`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Replace`(`id`,`name`,`enabled`,`noRegular`,`first`,`second`,`order`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The SET list includes the id assigned to its own value, so one binding layout covers every
    // column.
    return "UPDATE `Replace` SET `id`=?,`name`=?,`enabled`=?,`noRegular`=?,`first`=?,`second`=?,`order`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Replace` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Because `first` is UNIQUE ON CONFLICT FAIL, inserting a second row with the same first value
    // fails that statement. SQLite does not count NULLs as duplicates.
    return "CREATE TABLE IF NOT EXISTS `Replace`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `enabled` INTEGER, `noRegular` INTEGER, `first` TEXT UNIQUE ON CONFLICT FAIL, `second` TEXT, `order` INTEGER)";
  }

  @Override
  public final Replace newInstance() {
    return new Replace();
  }
}

package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.sql.language.a.a;
import com.raizlabs.android.dbflow.sql.language.a.b;
import com.raizlabs.android.dbflow.sql.language.n;
import com.raizlabs.android.dbflow.sql.language.q;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;
import com.raizlabs.android.dbflow.structure.e;

public final class ReplaceAdapter extends e<Replace> {
  public static final b<Integer> ID = new b<>(Replace.class, "id");

  public static final b<String> NAME = new b<>(Replace.class, "name");

  public static final b<Boolean> ENABLED = new b<>(Replace.class, "enabled");

  public static final b<Boolean> NO_REGULAR = new b<>(Replace.class, "noRegular");

  public static final b<String> FIRST = new b<>(Replace.class, "first");

  public static final b<String> SECOND = new b<>(Replace.class, "second");

  public static final b<Integer> ORDER = new b<>(Replace.class, "order");

  public static final a[] ALL_COLUMN_PROPERTIES = new a[]{ID,NAME,ENABLED,NO_REGULAR,FIRST,SECOND,ORDER};

  public ReplaceAdapter(com.raizlabs.android.dbflow.config.b databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Replace> a() {
    return Replace.class;
  }

  @Override
  public final Number a(Replace model) {
    return model.getId();
  }

  @Override
  public final void a(Replace model, Number id) {
    // intValue drops any fraction or high bits of a wider id.
    model.setId(id.intValue());
  }

  @Override
  public final void a(g statement, Replace model) {
    statement.a(1, model.getId());
    // The id takes index 1, so the other columns start after it, matching the seven placeholders
    // of f().
    a(statement, model, 1);
  }

  @Override
  public final void a(g statement, Replace model,
      int start) {
    // Offsets 1 to 6 follow the column order of e() and f(); with start 0 they fill e(), with
    // start 1 they fill f() after the id.
    statement.b(start + 1, model.getName());
    // Booleans are stored as 1 or 0 in INTEGER columns.
    statement.a(start + 2, model.isEnabled() ? 1L : 0L);
    statement.a(start + 3, model.isNoRegular() ? 1L : 0L);
    statement.b(start + 4, model.getFirst());
    statement.b(start + 5, model.getSecond());
    statement.a(start + 6, model.getOrder());
  }

  // binds the id for the delete statement
  @Override
  public final void b(g statement, Replace model) {
    statement.a(1, model.getId());
  }

  // binds all columns and the id for the update statement
  @Override
  public final void c(g statement, Replace model) {
    // Indexes 1 to 7 are the SET values of g(), including the id itself; index 8 is the id in its
    // WHERE clause.
    statement.a(1, model.getId());
    statement.b(2, model.getName());
    statement.a(3, model.isEnabled() ? 1L : 0L);
    statement.a(4, model.isNoRegular() ? 1L : 0L);
    statement.b(5, model.getFirst());
    statement.b(6, model.getSecond());
    statement.a(7, model.getOrder());
    statement.a(8, model.getId());
  }

  @Override
  public final void a(j cursor, Replace model) {
    //noinspection WrongConstant
    model.setId(cursor.b("id"));
    //noinspection WrongConstant
    model.setName(cursor.a("name"));
    int index_enabled = cursor.getColumnIndex("enabled");
    // A missing column (-1) or a NULL value reads as false.
    if(index_enabled != -1 && !cursor.isNull(index_enabled)) {
      model.setEnabled(cursor.f(index_enabled));
    } else {
      model.setEnabled(false);
    }
    int index_noRegular = cursor.getColumnIndex("noRegular");
    if(index_noRegular != -1 && !cursor.isNull(index_noRegular)) {
      model.setNoRegular(cursor.f(index_noRegular));
    } else {
      model.setNoRegular(false);
    }
    //noinspection WrongConstant
    model.setFirst(cursor.a("first"));
    //noinspection WrongConstant
    model.setSecond(cursor.a("second"));
    //noinspection WrongConstant
    model.setOrder(cursor.b("order"));
  }

  @Override
  public final boolean a(Replace model, i database) {
    // Ids of zero or below count as not existing, without querying the database.
    return model.getId() > 0 && q.b().a(Replace.class).a(b(model)).d(database);
  }

  @Override
  public final n b(Replace model) {
    n clause = n.h();
    clause.a(ID.a((int)model.getId()));
    return clause;
  }

  @Override
  public final String b() {
    return "`Replace`";
  }

  @Override
  public final com.raizlabs.android.dbflow.sql.c.b<Replace> d() {
    return new com.raizlabs.android.dbflow.sql.c.a<>();
  }

  @Override
  public final String e() {
    return "INSERT INTO `Replace`(`name`,`enabled`,`noRegular`,`first`,`second`,`order`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String f() {
    return "INSERT INTO `Replace`(`id`,`name`,`enabled`,`noRegular`,`first`,`second`,`order`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String g() {
    return "UPDATE `Replace` SET `id`=?,`name`=?,`enabled`=?,`noRegular`=?,`first`=?,`second`=?,`order`=? WHERE `id`=?";
  }

  @Override
  public final String h() {
    return "DELETE FROM `Replace` WHERE `id`=?";
  }

  @Override
  public final String i() {
    // Two rules with the same first pattern cannot both be stored; the second insert fails.
    return "CREATE TABLE IF NOT EXISTS `Replace`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `enabled` INTEGER, `noRegular` INTEGER, `first` TEXT UNIQUE ON CONFLICT FAIL, `second` TEXT, `order` INTEGER)";
  }

  @Override
  public final Replace j() {
    return new Replace();
  }
}

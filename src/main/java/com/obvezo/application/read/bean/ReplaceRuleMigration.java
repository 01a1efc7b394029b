/*
 * Migration that saves five default text-replacement rules, each a name, a flag, a regex-style
 * pattern and its replacement. The rules are written inside one transaction.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ReplaceRuleMigration extends BaseMigration {

    // 写入默认的替换规则
    public static void applyRules(DatabaseWrapper database) {
        new Replace("十之八九等", false, "十([之|有]?)\\*\\*", "十$1八九").save(database);
        new Replace("十八九岁等", false, "十\\*\\*([岁|年|月|日|周|天|个|米|丈|里]*?)", "十八九$1").save(database);
        new Replace("陆地、陆续", false, "(?<=^|[^\\d])6([地|续])", "陆$1").save(database);
        new Replace("大陆", false, "大6", "大陆").save(database);
        new Replace("未完待续", false, "([\\s]*?[\\(\\（]?未完待续[\\）\\)]?)", "").save(database);
    }

    // 在事务中执行迁移
    @Override
    public void migrate(DatabaseWrapper wrapper) {
        // The transaction commits only if setTransactionSuccessful is reached. If any save throws,
        // endTransaction in the finally block rolls back every rule saved so far.
        wrapper.beginTransaction();
        try {
            ReplaceRuleMigration.applyRules(wrapper);
            wrapper.setTransactionSuccessful();
        } finally {
            wrapper.endTransaction();
        }
    }
}

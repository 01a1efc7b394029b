/*
 * Maps Book objects to the SQLite table `Book` for DBFlow. The static Property objects name each
 * column for queries. The bind methods copy a Book's fields into prepared statements in one fixed
 * column order, which the query strings repeat. Inserts leave id out so SQLite picks it, and
 * AutoIncrementModelSaver then stores the new id through updateAutoIncrement. exists treats an id
 * of 0 or less as a row never saved.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * What DBFlow's processor would have made for {@link Book} (its Book_Table): the column properties
 * and the adapter of the `Book` table, whose id is an autoincrement key. Rows are read back by
 * {@link BookRepository#readBook}, so partial projections load too.
 */
public final class BookTable extends ModelAdapter<Book> {

    /**
     * Column names here must match getCreationQuery and COLUMNS. They are backquoted in the SQL
     * strings because names such as order are SQL keywords.
     */
    public static final Property<Long> id = new Property<>(Book.class, "id");
    public static final Property<String> path = new Property<>(Book.class, "path");
    public static final Property<String> name = new Property<>(Book.class, "name");
    public static final Property<String> author = new Property<>(Book.class, "author");
    public static final Property<String> encoding = new Property<>(Book.class, "encoding");
    public static final Property<Integer> bomLength = new Property<>(Book.class, "bomLength");
    public static final Property<FormatType> formatType = new Property<>(Book.class, "formatType");
    public static final Property<Integer> order = new Property<>(Book.class, "order");
    public static final Property<Long> time = new Property<>(Book.class, "time");
    public static final Property<Integer> pageId = new Property<>(Book.class, "pageId");
    public static final Property<Integer> position = new Property<>(Book.class, "position");
    public static final Property<Boolean> finished = new Property<>(Book.class, "finished");
    public static final Property<Boolean> updated = new Property<>(Book.class, "updated");
    public static final Property<Long> updatedTime = new Property<>(Book.class, "updatedTime");
    public static final Property<Integer> chapterSize = new Property<>(Book.class, "chapterSize");
    public static final Property<String> currentChapter = new Property<>(Book.class, "currentChapter");
    public static final Property<String> lastChapter = new Property<>(Book.class, "lastChapter");
    public static final Property<Float> progress = new Property<>(Book.class, "progress");
    public static final Property<String> contentReplace = new Property<>(Book.class, "contentReplace");
    public static final Property<Boolean> hideCover = new Property<>(Book.class, "hideCover");
    public static final Property<String> groupName = new Property<>(Book.class, "groupName");

    /**
     * All 21 columns, id first, in table order.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, path, name, author, encoding, bomLength, formatType, order, time, pageId, position, finished, updated, updatedTime, chapterSize, currentChapter, lastChapter, progress, contentReplace, hideCover, groupName};

    /**
     * These are the 20 columns besides id, in the order bindToInsertStatement binds them. The
     * update query also builds its SET list from this text. Adding a column therefore means
     * changing this string, the binds, every placeholder count and the creation query together.
     */
    private static final String COLUMNS = "`path`,`name`,`author`,`encoding`,`bomLength`,`formatType`,`order`,`time`,`pageId`,`position`,`finished`,`updated`,`updatedTime`,`chapterSize`,`currentChapter`,`lastChapter`,`progress`,`contentReplace`,`hideCover`,`groupName`";

    public BookTable(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public Class<Book> getModelClass() {
        return Book.class;
    }

    @Override
    public String getTableName() {
        return "`Book`";
    }

    @Override
    public Book newInstance() {
        return new Book();
    }

    @Override
    public void loadFromCursor(FlowCursor cursor, Book book) {
        BookRepository.readBook(cursor, book);
    }

    @Override
    public OperatorGroup getPrimaryConditionClause(Book book) {
        // A row is identified by id alone.
        return OperatorGroup.clause().and(id.eq(book.getId()));
    }

    @Override
    public boolean exists(Book book, DatabaseWrapper wrapper) {
        // An id of 0 or less short-circuits to false without a query, so saving such a Book
        // inserts a new row.
        return book.getId() > 0 && SQLite.selectCountOf().from(Book.class).where(getPrimaryConditionClause(book)).hasData(wrapper);
    }

    @Override
    public Number getAutoIncrementingId(Book book) {
        return book.getId();
    }

    @Override
    public void updateAutoIncrement(Book book, Number newId) {
        // Runs after an insert with the id SQLite chose, so later updates and deletes of this Book
        // find its row.
        book.setId(newId.longValue());
    }

    @Override
    public ModelSaver<Book> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    /** The 20 columns after id, from start + 1, in the order of COLUMNS. */
    @Override
    public void bindToInsertStatement(DatabaseStatement statement, Book book, int start) {
        statement.bindStringOrNull(start + 1, book.getPath());
        statement.bindStringOrNull(start + 2, book.getName());
        statement.bindStringOrNull(start + 3, book.getAuthor());
        statement.bindStringOrNull(start + 4, book.getEncoding());
        statement.bindLong(start + 5, book.getBomLength());
        // The format is stored as its enum constant name, or NULL when unset.
        statement.bindStringOrNull(start + 6, book.getFormatType() != null ? book.getFormatType().name() : null);
        statement.bindLong(start + 7, book.getOrder());
        statement.bindLong(start + 8, book.getTime());
        statement.bindLong(start + 9, book.getPageId());
        statement.bindLong(start + 10, book.getPosition());
        // Booleans go into INTEGER columns as 1 or 0.
        statement.bindLong(start + 11, book.isFinished() ? 1 : 0);
        statement.bindLong(start + 12, book.isUpdated() ? 1 : 0);
        statement.bindLong(start + 13, book.getUpdatedTime());
        statement.bindLong(start + 14, book.getChapterSize());
        statement.bindStringOrNull(start + 15, book.getCurrentChapter());
        statement.bindStringOrNull(start + 16, book.getLastChapter());
        // The float progress is widened to double for the REAL column.
        statement.bindDouble(start + 17, book.getProgress());
        statement.bindStringOrNull(start + 18, book.getContentReplace());
        statement.bindLong(start + 19, book.isHideCover() ? 1 : 0);
        statement.bindStringOrNull(start + 20, book.getGroupName());
    }

    @Override
    public void bindToStatement(DatabaseStatement statement, Book book) {
        // The compiled insert binds id at 1. Start 1 then shifts the other 20 columns to 2..21,
        // matching the `id`-first list of getCompiledStatementQuery.
        statement.bindLong(1, book.getId());
        bindToInsertStatement(statement, book, 1);
    }

    @Override
    public void bindToUpdateStatement(DatabaseStatement statement, Book book) {
        bindToStatement(statement, book);
        // SET uses placeholders 1 to 21 as bound above, so the id for WHERE is the 22nd.
        statement.bindLong(22, book.getId());
    }

    @Override
    public void bindToDeleteStatement(DatabaseStatement statement, Book book) {
        statement.bindLong(1, book.getId());
    }

    @Override
    public String getInsertStatementQuery() {
        // There are 20 placeholders, one per COLUMNS entry; bindToInsertStatement with start 0
        // fills 1 to 20.
        return "INSERT INTO `Book`(" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public String getCompiledStatementQuery() {
        // There are 21 placeholders: id, then the 20 columns of COLUMNS.
        return "INSERT INTO `Book`(`id`," + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public String getUpdateStatementQuery() {
        // The replace turns every "`," into "`=?,", so "`path`,`name`" becomes
        // "`path`=?,`name`=?". The appended "=?" covers the last column, `groupName`, which gives
        // 22 placeholders with the WHERE one.
        return "UPDATE `Book` SET `id`=?," + COLUMNS.replace("`,", "`=?,") + "=? WHERE `id`=?";
    }

    @Override
    public String getDeleteStatementQuery() {
        return "DELETE FROM `Book` WHERE `id`=?";
    }

    @Override
    public String getCreationQuery() {
        // Column types must stay in line with the bind calls: TEXT for strings and the enum,
        // INTEGER for ints, longs and booleans, REAL for progress.
        return "CREATE TABLE IF NOT EXISTS `Book`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT, `name` TEXT, `author` TEXT, `encoding` TEXT, `bomLength` INTEGER, `formatType` TEXT, `order` INTEGER, `time` INTEGER, `pageId` INTEGER, `position` INTEGER, `finished` INTEGER, `updated` INTEGER, `updatedTime` INTEGER, `chapterSize` INTEGER, `currentChapter` TEXT, `lastChapter` TEXT, `progress` REAL, `contentReplace` TEXT, `hideCover` INTEGER, `groupName` TEXT)";
    }
}

/*
 * Maps MarkPoint objects to and from the MarkPoint table for DBFlow: it supplies the SQL for
 * create, insert, update and delete, binds a model's fields to the positional parameters of those
 * statements and rebuilds a model from a cursor row. The table's key is the triple book_id, pageId
 * and position, and the book is stored only as its id, so every statement and lookup is keyed on
 * that triple. The untyped overrides cast to MarkPoint and forward to the typed methods, so
 * passing another model type fails with a ClassCastException.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class MarkPointAdapter extends ModelAdapter {
	/**
	 * Column properties for building typed query conditions; allColumns lists them in the same
	 * order as the insert statement's columns.
	 */
	public static final Property<Long> bookIdColumn;
	public static final Property<Integer> pageIdColumn;
	public static final Property<Integer> positionColumn;
	public static final Property<Long> timeColumn;
	public static final Property<Float> progressColumn;
	public static final Property<String> contentColumn;
	public static final IProperty[] allColumns;

	static {
		bookIdColumn = new Property<Long>(MarkPoint.class, "book_id");
		pageIdColumn = new Property<Integer>(MarkPoint.class, "pageId");
		positionColumn = new Property<Integer>(MarkPoint.class, "position");
		timeColumn = new Property<Long>(MarkPoint.class, "time");
		progressColumn = new Property<Float>(MarkPoint.class, "progress");
		contentColumn = new Property<String>(MarkPoint.class, "content");

		allColumns = new IProperty[] { bookIdColumn, pageIdColumn, positionColumn, timeColumn, progressColumn, contentColumn };
	}

	public MarkPointAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseHolder) {
		super(databaseHolder);
	}

	/**
	 * Builds the WHERE clause for one row from the three key columns; a model without a book
	 * compares book_id against null.
	 */
	public final OperatorGroup getPrimaryKeyConditions(MarkPoint newModel) {
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(newModel.getBook() != null ? bookIdColumn.eq(Long.valueOf(newModel.getBook().getId())) : bookIdColumn.eq((com.raizlabs.android.dbflow.sql.language.IConditional) null));
		clause.and(pageIdColumn.eq(Integer.valueOf(newModel.getPageId())));
		clause.and(positionColumn.eq(Integer.valueOf(newModel.getPosition())));
		return clause;
	}

	@Override
	public final Class<MarkPoint> getModelClass() {
		return MarkPoint.class;
	}

	/**
	 * Indices 1 to 6 fill the SET list and 7 to 9 repeat the key for the WHERE part, in the column
	 * order of getUpdateStatementQuery; reordering either side pairs values with the wrong
	 * columns.
	 */
	public final void bindUpdateValues(DatabaseStatement statement, MarkPoint newModel) {
		if (newModel.getBook() != null) {
			statement.bindLong(1, newModel.getBook().getId());
		} else {
			statement.bindNull(1);
		}
		statement.bindLong(2, newModel.getPageId());
		statement.bindLong(3, newModel.getPosition());
		statement.bindLong(4, newModel.getTime());
		// progress is a float widened to double for the REAL column.
		statement.bindDouble(5, newModel.getProgress());
		statement.bindStringOrNull(6, newModel.getContent());
		
		if (newModel.getBook() != null) {
			statement.bindLong(7, newModel.getBook().getId());
		} else {
			statement.bindNull(7);
		}
		statement.bindLong(8, newModel.getPageId());
		statement.bindLong(9, newModel.getPosition());
	}

	/**
	 * Binds from offset i, so with i = 0 the six values go to parameters 1 to 6, matching the
	 * insert query's column order.
	 */
	public final void bindInsertValues(DatabaseStatement statement, MarkPoint newModel, int i) {
		if (newModel.getBook() != null) {
			statement.bindLong(i + 1, newModel.getBook().getId());
		} else {
			statement.bindNull(i + 1);
		}

		statement.bindLong(i + 2, newModel.getPageId());
		statement.bindLong(i + 3, newModel.getPosition());
		statement.bindLong(i + 4, newModel.getTime());
		statement.bindDouble(i + 5, newModel.getProgress());
		statement.bindStringOrNull(i + 6, newModel.getContent());
	}

	@Override
	public void bindToInsertStatement(DatabaseStatement statement, Object newModel, int i) {
		bindInsertValues(statement, (MarkPoint) newModel, i);
	}

	public final void loadFromCursor(FlowCursor cursor, MarkPoint newModel) {
		// book_id is looked up by index so a missing or null column yields a null book; otherwise
		// a Book carrying only its id is created, with no other book data loaded.
		int index = cursor.getColumnIndex("book_id");
		if (index == -1 || cursor.isNull(index)) {
			newModel.setBook(null);
		} else {
			newModel.setBook(new Book());
			newModel.getBook().setId(cursor.getLong(index));
		}
		// The remaining columns fall back to the cursor's default value when absent or null
		// instead of throwing.
		newModel.setPageId(cursor.getIntOrDefault("pageId"));
		newModel.setPosition(cursor.getIntOrDefault("position"));
		newModel.setTime(cursor.getLongOrDefault("time"));
		newModel.setProgress(cursor.getFloatOrDefault("progress"));
		newModel.setContent(cursor.getStringOrDefault("content"));
	}

	@Override
	public void loadFromCursor(FlowCursor cursor, Object newModel) {
		loadFromCursor(cursor, (MarkPoint) newModel);
	}

	/**
	 * Runs a count query restricted to the model's key and reports whether any row matched.
	 */
	public final boolean exists(MarkPoint newModel, DatabaseWrapper wrapper) {
		return SQLite.selectCountOf().from(MarkPoint.class).where(new SQLOperator[] { getPrimaryKeyConditions(newModel) }).hasData(wrapper);
	}

	@Override
	public boolean exists(Object newModel, DatabaseWrapper wrapper) {
		return exists((MarkPoint) newModel, wrapper);
	}

	@Override
	public OperatorGroup getPrimaryConditionClause(Object newModel) {
		return getPrimaryKeyConditions((MarkPoint) newModel);
	}

	@Override
	public final String getTableName() {
		return "`MarkPoint`";
	}

	/**
	 * Binds only the key triple, in the order of the delete query's WHERE clause.
	 */
	public final void bindDeleteValues(DatabaseStatement statement, MarkPoint newModel) {
		if (newModel.getBook() != null) {
			statement.bindLong(1, newModel.getBook().getId());
		} else {
			statement.bindNull(1);
		}
		statement.bindLong(2, newModel.getPageId());
		statement.bindLong(3, newModel.getPosition());
	}

	@Override
	public void bindToDeleteStatement(DatabaseStatement statement, Object newModel) {
		bindDeleteValues(statement, (MarkPoint) newModel);
	}

	/**
	 * Returns a fresh empty MarkPoint that loadFromCursor can then fill; newInstance forwards
	 * here.
	 */
	public final MarkPoint newModel() {
		return new MarkPoint();
	}

	@Override
	public void bindToUpdateStatement(DatabaseStatement statement, Object newModel) {
		bindUpdateValues(statement, (MarkPoint) newModel);
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `MarkPoint`(`book_id`,`pageId`,`position`,`time`,`progress`,`content`) VALUES (?,?,?,?,?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `MarkPoint` SET `book_id`=?,`pageId`=?,`position`=?,`time`=?,`progress`=?,`content`=? WHERE `book_id`=? AND `pageId`=? AND `position`=?";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `MarkPoint` WHERE `book_id`=? AND `pageId`=? AND `position`=?";
	}

	/**
	 * The primary key spans all three key columns and book_id references the id column of Book's
	 * table; NO ACTION means changes to a book row are not cascaded to its mark points.
	 */
	@Override
	public final String getCreationQuery() {
		return "CREATE TABLE IF NOT EXISTS `MarkPoint`(`book_id` INTEGER, `pageId` INTEGER, `position` INTEGER, `time` INTEGER, `progress` REAL, `content` TEXT,"
				+ " PRIMARY KEY(`book_id`, `pageId`, `position`),"
				+ " FOREIGN KEY(`book_id`) REFERENCES " + FlowManager.getTableName(Book.class) + "(`id`)"
				+ " ON UPDATE NO ACTION ON DELETE NO ACTION);";
	}

	@Override
	public Object newInstance() {
		return newModel();
	}
}

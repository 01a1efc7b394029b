package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.a.a;
import com.raizlabs.android.dbflow.sql.language.a.b;
import com.raizlabs.android.dbflow.sql.language.n;
import com.raizlabs.android.dbflow.sql.language.p;
import com.raizlabs.android.dbflow.sql.language.q;
import com.raizlabs.android.dbflow.structure.e;
import com.raizlabs.android.dbflow.structure.a.g;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;

/**
 * Maps MarkPoint to the `MarkPoint` table, whose key is the trio book_id, pageId and position.
 */
public final class MarkPointAdapter extends e {
	public static final b<Long> bookIdColumn;
	public static final b<Integer> pageIdColumn;
	public static final b<Integer> positionColumn;
	public static final b<Long> timeColumn;
	public static final b<Float> progressColumn;
	public static final b<String> contentColumn;
	public static final a[] allColumns;

	static {
		bookIdColumn = new b<Long>(MarkPoint.class, "book_id");
		pageIdColumn = new b<Integer>(MarkPoint.class, "pageId");
		positionColumn = new b<Integer>(MarkPoint.class, "position");
		timeColumn = new b<Long>(MarkPoint.class, "time");
		progressColumn = new b<Float>(MarkPoint.class, "progress");
		contentColumn = new b<String>(MarkPoint.class, "content");

		allColumns = new a[] { bookIdColumn, pageIdColumn, positionColumn, timeColumn, progressColumn, contentColumn };
	}

	public MarkPointAdapter(com.raizlabs.android.dbflow.config.b databaseHolder) {
		super(databaseHolder);
	}

	/**
	 * Builds a condition on the three key columns. With no book, the book column is compared
	 * against null rather than an id.
	 */
	public final n getPrimaryKeyConditions(MarkPoint newModel) {
		n clause = n.h();
		clause.a(newModel.getBook() != null ? bookIdColumn.a(Long.valueOf(newModel.getBook().getId())) : bookIdColumn.a((com.raizlabs.android.dbflow.sql.language.i) null));
		clause.a(pageIdColumn.a(Integer.valueOf(newModel.getPageId())));
		clause.a(positionColumn.a(Integer.valueOf(newModel.getPosition())));
		return clause;
	}

	@Override
	public final Class<MarkPoint> a() {
		return MarkPoint.class;
	}

	/**
	 * Slots 1 to 6 follow the SET list of the UPDATE text and slots 7 to 9 follow its WHERE
	 * clause. Both must keep the column order of that statement. The key is taken from the same
	 * model, so a changed key cannot match its old row.
	 */
	public final void bindUpdateValues(g statement, MarkPoint newModel) {
		if (newModel.getBook() != null) {
			statement.a(1, newModel.getBook().getId());
		} else {
			statement.a(1);
		}
		statement.a(2, newModel.getPageId());
		statement.a(3, newModel.getPosition());
		statement.a(4, newModel.getTime());
		statement.a(5, newModel.getProgress());
		statement.b(6, newModel.getContent());
		
		if (newModel.getBook() != null) {
			statement.a(7, newModel.getBook().getId());
		} else {
			statement.a(7);
		}
		statement.a(8, newModel.getPageId());
		statement.a(9, newModel.getPosition());
	}

	/**
	 * Each slot is shifted by i, and the order must match the column list of the INSERT text.
	 */
	public final void bindInsertValues(g statement, MarkPoint newModel, int i) {
		if (newModel.getBook() != null) {
			statement.a(i + 1, newModel.getBook().getId());
		} else {
			statement.a(i + 1);
		}

		statement.a(i + 2, newModel.getPageId());
		statement.a(i + 3, newModel.getPosition());
		statement.a(i + 4, newModel.getTime());
		statement.a(i + 5, newModel.getProgress());
		statement.b(i + 6, newModel.getContent());
	}

	@Override
	public void a(g statement, Object newModel, int i) {
		bindInsertValues(statement, (MarkPoint) newModel, i);
	}

	/**
	 * Only the book id is restored, on a fresh Book. Other book fields stay unset. A missing or
	 * null book_id column leaves the book null.
	 */
	public final void loadFromCursor(j cursor, MarkPoint newModel) {
		int index = cursor.getColumnIndex("book_id");
		if (index == -1 || cursor.isNull(index)) {
			newModel.setBook(null);
		} else {
			newModel.setBook(new Book());
			newModel.getBook().setId(cursor.getLong(index));
		}
		newModel.setPageId(cursor.b("pageId"));
		newModel.setPosition(cursor.b("position"));
		newModel.setTime(cursor.d("time"));
		newModel.setProgress(cursor.c("progress"));
		newModel.setContent(cursor.a("content"));
	}

	@Override
	public void a(j cursor, Object newModel) {
		loadFromCursor(cursor, (MarkPoint) newModel);
	}

	public final boolean exists(MarkPoint newModel, i wrapper) {
		return q.b().a(MarkPoint.class).a(new p[] { getPrimaryKeyConditions(newModel) }).d(wrapper);
	}

	@Override
	public boolean a(Object newModel, i wrapper) {
		return exists((MarkPoint) newModel, wrapper);
	}

	@Override
	public n b(Object newModel) {
		return getPrimaryKeyConditions((MarkPoint) newModel);
	}

	@Override
	public final String b() {
		return "`MarkPoint`";
	}

	/**
	 * The three key slots must match the WHERE order of the DELETE text.
	 */
	public final void bindDeleteValues(g statement, MarkPoint newModel) {
		if (newModel.getBook() != null) {
			statement.a(1, newModel.getBook().getId());
		} else {
			statement.a(1);
		}
		statement.a(2, newModel.getPageId());
		statement.a(3, newModel.getPosition());
	}

	@Override
	public void b(g statement, Object newModel) {
		bindDeleteValues(statement, (MarkPoint) newModel);
	}

	public final MarkPoint newModel() {
		return new MarkPoint();
	}

	@Override
	public void c(g statement, Object newModel) {
		bindUpdateValues(statement, (MarkPoint) newModel);
	}

	@Override
	public final String f() {
		return "INSERT INTO `MarkPoint`(`book_id`,`pageId`,`position`,`time`,`progress`,`content`) VALUES (?,?,?,?,?,?)";
	}

	@Override
	public final String g() {
		return "UPDATE `MarkPoint` SET `book_id`=?,`pageId`=?,`position`=?,`time`=?,`progress`=?,`content`=? WHERE `book_id`=? AND `pageId`=? AND `position`=?";
	}

	@Override
	public final String h() {
		return "DELETE FROM `MarkPoint` WHERE `book_id`=? AND `pageId`=? AND `position`=?";
	}

	@Override
	public final String i() {
		// The foreign key uses NO ACTION, so removing or renumbering a book does not touch its
		// mark points.
		return "CREATE TABLE IF NOT EXISTS `MarkPoint`(`book_id` INTEGER, `pageId` INTEGER, `position` INTEGER, `time` INTEGER, `progress` REAL, `content` TEXT,"
				+ " PRIMARY KEY(`book_id`, `pageId`, `position`),"
				+ " FOREIGN KEY(`book_id`) REFERENCES " + FlowManager.a(Book.class) + "(`id`)"
				+ " ON UPDATE NO ACTION ON DELETE NO ACTION);";
	}

	@Override
	public Object j() {
		return newModel();
	}
}

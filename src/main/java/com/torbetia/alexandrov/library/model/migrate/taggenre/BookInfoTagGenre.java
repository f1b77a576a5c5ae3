/*
 * Maps a row of the book_info table to public fields through ORMLite annotations and turns it into
 * a BookInfo. migrate copies each mapped column one by one into a new BookInfo. This table layout
 * has no genre or tag columns, so any BookInfo field not assigned in migrate keeps whatever value
 * the BookInfo constructor gives it.
 */
package com.torbetia.alexandrov.library.model.migrate.taggenre;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.TextMarkArray;
import com.torbetia.alexandrov.library.model.data.BookInfo;

@DatabaseTable(tableName = "book_info")
public class BookInfoTagGenre {

	/**
	 * The column name constants are shared by the annotations below and can be used by queries
	 * that refer to columns by name.
	 */
	public static final String COLUMN_NAME_ID = "id";					//!< id
	public static final String COLUMN_NAME_TITLE = "title";				//!< заголовок
	public static final String COLUMN_NAME_AUTHORS = "authors";			//!< авторы через запятую
	public static final String COLUMN_NAME_SERIES = "series";			//!< серия, к которой принадлежит книга
	public static final String COLUMN_NAME_CYCLE = "cycle";				//!< цикл, к которому принадлежит книга
	public static final String COLUMN_NAME_CYCLE_NUMBER = "cycle_number";		//!< номер книги в цикле
	public static final String COLUMN_NAME_DESCRIPTION = "description";			//!< аннотация
	public static final String COLUMN_NAME_URL_COVER = "url_cover";				//!< ссылка на обложку книги
	public static final String COLUMN_NAME_FILE_COVER = "file_cover";			//!< путь к загруженной обложке книги
	public static final String COLUMN_NAME_URL_TEXT = "url_text";				//!< ссылка на текст книги
	public static final String COLUMN_NAME_FILE_TEXT = "file_text";				//!< путь к загруженному файлу с текстом книги
	public static final String COLUMN_NAME_START_OFFSET = "start_offset";		//!< где заканчивается служебная информация
	public static final String COLUMN_NAME_TEXT_MARKS = "text_marks";			//!< разметка текста
	public static final String COLUMN_NAME_DB_VERSION = "db_version";			//!< версия базы данных
	public static final String COLUMN_NAME_FLAGS = "flags";						//!< флаги книги
	public static final String COLUMN_NAME_INDEX = "index";						//!< индекс сортировки книги
	public static final String COLUMN_NAME_DOWNLOADED = "downloaded";			//!< время скачивания книги
	public static final String COLUMN_NAME_OPENED = "opened";					//!< время открытия книги

	/**
	 * The book id is a String primary key, so inserting a second row with the same id clashes with
	 * the existing one rather than creating a new row.
	 */
	@DatabaseField(columnName = COLUMN_NAME_ID, id = true, canBeNull = false)
	public String id = "";

	@DatabaseField(columnName = COLUMN_NAME_TITLE, canBeNull = false)
	public String title = "";

	@DatabaseField(columnName = COLUMN_NAME_AUTHORS, canBeNull = false)
	public String authors = "";

	@DatabaseField(columnName = COLUMN_NAME_SERIES, canBeNull = false)
	public String series = "";

	@DatabaseField(columnName = COLUMN_NAME_CYCLE, canBeNull = false)
	public String cycle = "";

	/**
	 * cycleNumber is a boxed Long and its column is non-null, so it must never be set to null
	 * before saving.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CYCLE_NUMBER, canBeNull = false)
	public Long cycleNumber = 0L;

	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = false)
	public String description = "";

	@DatabaseField(columnName = COLUMN_NAME_URL_COVER, canBeNull = false)
	public String urlCover = "";

	@DatabaseField(columnName = COLUMN_NAME_URL_TEXT, canBeNull = false)
	public String urlText = "";

	/**
	 * fileCover and fileText are the only String columns that accept null, and both default to
	 * null rather than the empty string the other text columns use.
	 */
	@DatabaseField(columnName = COLUMN_NAME_FILE_COVER, canBeNull = true)
	public String fileCover = null;

	@DatabaseField(columnName = COLUMN_NAME_FILE_TEXT, canBeNull = true)
	public String fileText = null;

	/**
	 * startOffset defaults to -1, unlike the other numeric fields, which default to 0.
	 */
	@DatabaseField(columnName = COLUMN_NAME_START_OFFSET, canBeNull = false)
	public int startOffset = -1;

	/**
	 * DataType.SERIALIZABLE makes ORMLite store the whole TextMarkArray as a serialized Java
	 * object in one column, so its class must stay serialization-compatible for existing rows to
	 * load.
	 */
	@DatabaseField(columnName = COLUMN_NAME_TEXT_MARKS, canBeNull = true, dataType = DataType.SERIALIZABLE)
	public TextMarkArray textMarks = null;

	@DatabaseField(columnName = COLUMN_NAME_DB_VERSION, canBeNull = false)
	public int dbVersion = 0;

	@DatabaseField(columnName = COLUMN_NAME_FLAGS, canBeNull = false)
	public int flags = 0;

	/**
	 * The column is literally named index, which is also an SQL keyword.
	 */
	@DatabaseField(columnName = COLUMN_NAME_INDEX, canBeNull = false)
	public int index = 0;

	@DatabaseField(columnName = COLUMN_NAME_DOWNLOADED, canBeNull = false)
	public long downloaded = 0;

	@DatabaseField(columnName = COLUMN_NAME_OPENED, canBeNull = false)
	public long opened = 0;

	/**
	 * Builds a new BookInfo from this row's values without touching the database, so the caller
	 * must persist the result itself.
	 */
	public BookInfo migrate() {
		BookInfo info = new BookInfo();
		info.id = this.id;
		info.title = this.title;
		info.authors = this.authors;
		info.series = this.series;
		info.cycle = this.cycle;
		info.cycleNumber = this.cycleNumber;
		info.description = this.description;
		info.urlCover = this.urlCover;
		info.urlText = this.urlText;
		info.fileCover = this.fileCover;
		info.fileText = this.fileText;
		info.startOffset = this.startOffset;
		// Only the reference is assigned, so the returned BookInfo and this row share the same
		// TextMarkArray object and a change through one is visible through the other.
		info.textMarks = this.textMarks;
		info.dbVersion = this.dbVersion;
		info.flags = this.flags;
		info.index = this.index;
		info.downloaded = this.downloaded;
		info.opened = this.opened;
		return info;
	}
}

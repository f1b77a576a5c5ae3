/*
 * Describes one library book twice over: as a row of the book_info table, mapped by ORMLite
 * annotations on its public fields, and as an Android Parcelable. writeToParcel and the Parcel
 * constructor must use the same field order, and getParcelSize measures an instance by running
 * that writer into a scratch Parcel. Catalogue fields such as title, authors and URLs sit beside
 * per-device state: local file paths, reading offset, text marks, flags, and download and open
 * times. merge, reset and copyParams move or clear parts of that state. Boolean markers are packed
 * into one int through the Flags enum, and the static comparators order books for BookInfoArray.
 */
package com.torbetia.alexandrov.library.model.data;

import android.os.Parcel;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.torbetia.alexandrov.library.model.GenreArray;
import com.torbetia.alexandrov.library.model.TagArray;
import com.torbetia.alexandrov.library.model.TextMarkArray;

import java.util.ArrayList;
import java.util.Comparator;

@DatabaseTable(tableName = "book_info")
public class BookInfo extends DbObject {

    /**
     * Bit values packed into the flags field; each constant's methods test, set or clear its own
     * bits in an int passed in, and set and clear return a new int rather than changing any field.
     */
    public enum Flags
    {
        /**
         * Zero mask, so isSet is always false and isClear always true; it serves as the empty
         * default for flags.
         */
        none(0x00),
        /**
         * Not a flag but a mask of the low eight bits, covering Fanfic, Read and Viewed but not
         * Gold; merge copies only these bits from the other object.
         */
        mergeMask(0xFF),
        Fanfic(0x01),
        Read(0x02),
        Viewed(0x04),
        /**
         * Lies above mergeMask, so merge keeps this object's own Gold bit.
         */
        Gold(0x0100),
        ;

        Flags(int id)
        {
            m_id = id;
        }

        public int toInt()
        {
            return m_id;
        }

        /**
         * True if any bit of this constant is set in flag, e.g. Read.isSet(0x06) is true because
         * 0x06 & 0x02 is 0x02.
         */
        public boolean isSet(int flag)
        {
            return (flag & m_id) != 0;
        }

        public int set(int flag)
        {
            return flag | m_id;
        }

        public boolean isClear(int flag)
        {
            return (flag & m_id) == 0;
        }

        /**
         * Returns flag with this constant's bits removed, e.g. Read.clear(0x07) gives 0x05.
         */
        public int clear(int flag)
        {
            return flag & ~m_id;
        }

        private int m_id;
    }

    /**
     * These names are reused as the columnName values of the fields below, so changing one changes
     * the table's column name.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_AUTHORS = "authors";
    public static final String COLUMN_NAME_SERIES = "series";
    public static final String COLUMN_NAME_CYCLE = "cycle";
    public static final String COLUMN_NAME_CYCLE_NUMBER = "cycle_number";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_URL_COVER = "url_cover";
    public static final String COLUMN_NAME_URL_TEXT = "url_text";
    public static final String COLUMN_NAME_FILE_COVER = "file_cover";
    public static final String COLUMN_NAME_FILE_TEXT = "file_text";
    public static final String COLUMN_NAME_START_OFFSET = "start_offset";
    public static final String COLUMN_NAME_TEXT_MARKS = "text_marks";
    public static final String COLUMN_NAME_DB_VERSION = "db_version";
    public static final String COLUMN_NAME_FLAGS = "flags";
    public static final String COLUMN_NAME_INDEX = "index";
    public static final String COLUMN_NAME_DOWNLOADED = "downloaded";
    public static final String COLUMN_NAME_OPENED = "opened";
    public static final String COLUMN_NAME_TAGS = "tags";
    public static final String COLUMN_NAME_GENRES = "genres";

    public BookInfo()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * place without the other shifts every later read. The three list fields come back through
     * Java serialization.
     */
    protected BookInfo(Parcel in)
    {
        id = in.readString();
        title = in.readString();
        authors = in.readString();
        series = in.readString();
        cycle = in.readString();
        cycleNumber = in.readLong();
        description = in.readString();
        urlCover = in.readString();
        urlText = in.readString();
        fileCover = in.readString();
        fileText = in.readString();
        startOffset = in.readInt();
        textMarks = (TextMarkArray) in.readSerializable();
        dbVersion = in.readInt();
        flags = in.readInt();
        index = in.readInt();
        downloaded = in.readLong();
        opened = in.readLong();
        tags = (TagArray) in.readSerializable();
        genres = (GenreArray) in.readSerializable();
    }

    /**
     * Copy constructor behind getCopy: scalars and strings are assigned directly, while textMarks,
     * tags and genres get new array objects built from the originals instead of shared references;
     * a null list stays at its null default.
     */
    protected BookInfo(BookInfo orig)
    {
        id = orig.id;
        title = orig.title;
        authors = orig.authors;
        series = orig.series;
        cycle = orig.cycle;
        cycleNumber = orig.cycleNumber;
        description = orig.description;
        urlCover = orig.urlCover;
        urlText = orig.urlText;
        fileCover = orig.fileCover;
        fileText = orig.fileText;
        startOffset = orig.startOffset;
        if (orig.textMarks != null)
        {
            textMarks = new TextMarkArray(orig.textMarks);
        }
        dbVersion = orig.dbVersion;
        flags = orig.flags;
        index = orig.index;
        downloaded = orig.downloaded;
        opened = orig.opened;
        if (orig.tags != null)
        {
            tags = new TagArray(orig.tags);
        }
        if (orig.genres != null)
        {
            genres = new GenreArray(orig.genres);
        }
    }

    /**
     * Identity is the id alone: two books with the same id are equal even if every other field
     * differs, which matches hashCode. Anything that is not a BookInfo, including null, gives
     * false.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean res = false;

        if (obj instanceof BookInfo)
        {
            BookInfo that = (BookInfo) obj;

            res = this.id.equals(that.id);
        }

        return res;
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format that the Parcel constructor reads back; the parcel
     * flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(authors);
        dest.writeString(series);
        dest.writeString(cycle);
        dest.writeLong(cycleNumber);
        dest.writeString(description);
        dest.writeString(urlCover);
        dest.writeString(urlText);
        dest.writeString(fileCover);
        dest.writeString(fileText);
        dest.writeInt(startOffset);
        dest.writeSerializable(textMarks);
        dest.writeInt(dbVersion);
        // The parameter named flags hides the field, so the qualified form is needed to write the
        // book's flags rather than the parcel flags.
        dest.writeInt(BookInfo.this.flags);
        dest.writeInt(index);
        dest.writeLong(downloaded);
        dest.writeLong(opened);
        dest.writeSerializable(tags);
        dest.writeSerializable(genres);
    }

    @Override
    public void setDbVersion(int version)
    {
        dbVersion = version;
    }

    /**
     * Folds another BookInfo into this one. File paths, start offset and text marks are taken from
     * the other object only where this one has none (null, or an offset below zero), while
     * dbVersion and the download and open times are always taken from it. The cast is unchecked,
     * so obj must be a BookInfo.
     */
    @Override
    public void merge(DbObject obj)
    {
        BookInfo that = (BookInfo) obj;

        if (fileCover == null) { fileCover = that.fileCover;}
        if (fileText == null) { fileText = that.fileText;}

        if (startOffset < 0) { startOffset = that.startOffset; }

        if (textMarks == null)
        {
            textMarks = that.textMarks;
        }

        dbVersion = that.dbVersion;
        // Keeps this object's bits above the mask and takes the other's low byte; e.g. this 0x0103
        // and that 0x04 give 0x0100 | 0x04 = 0x0104, so Read is dropped while Gold stays.
        this.flags = (this.flags & ~Flags.mergeMask.toInt()) | (that.flags & Flags.mergeMask.toInt());
        downloaded = that.downloaded;
        opened = that.opened;
    }

    /**
     * Size in bytes of this object once parceled, found by writing it into a pooled Parcel and
     * reading dataSize; the Parcel is recycled before returning.
     */
    @Override
    public int getParcelSize()
    {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    /**
     * Returns local state to the field defaults and leaves catalogue fields, flags and dbVersion
     * as they are; startOffset -1 is the value merge treats as unset.
     */
    public void reset()
    {
        fileCover = null;
        fileText = null;
        startOffset = -1;
        textMarks = null;
        downloaded = 0;
        opened = 0;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id) { this.id = id; }

    public boolean isFanfic()
    {
        return Flags.Fanfic.isSet(flags);
    }

    public boolean isRead()
    {
        return Flags.Read.isSet(flags);
    }

    public void setRead()
    {
        flags = Flags.Read.set(flags);
    }

    public void clearRead()
    {
        flags = Flags.Read.clear(flags);
    }

    /**
     * Builds "name: value" lines for inspection: description is cut to its first 20 characters
     * plus "...", text marks show only their count, and flags are printed in hex.
     */
    public ArrayList<String> getDump()
    {
        ArrayList<String> dump = new ArrayList<>();
        dump.add("id: " + id);
        dump.add("title: " + title);
        dump.add("authors: " + authors);
        dump.add("series: " + series);
        dump.add("cycle: " + cycle);
        dump.add("cycleNumber: " + cycleNumber);
        dump.add("description: " + description.substring(0, Math.min(20, description.length())) + "...");
        dump.add("urlCover: " + urlCover);
        dump.add("urlText: " + urlText);
        if (fileCover != null)
        {
            dump.add("fileCover: " + fileCover);
        }
        else
        {
            dump.add("fileCover: null");
        }
        if (fileText != null)
        {
            dump.add("fileText: " + fileText);
        }
        else
        {
            dump.add("fileText: null");
        }
        dump.add("startOffset: " + String.valueOf(startOffset));
        if (textMarks != null)
        {
            dump.add("textMarks: " + String.valueOf(textMarks.size()));
        }
        else
        {
            dump.add("textMarks: null");
        }
        dump.add("dbVersion: " + String.valueOf(dbVersion));
        dump.add("flags: " + String.format("%X", flags));
        dump.add("index: " + String.valueOf(index));
        dump.add("downloaded: " + String.valueOf(downloaded));
        dump.add("opened: " + String.valueOf(opened));
        dump.add("tags: " + (tags != null ? TextUtils.join(", ", tags) : "null"));
        dump.add("genres: " + (genres != null ? TextUtils.join(", ", genres) : "null"));
        return dump;
    }

    public BookInfo getCopy()
    {
        BookInfo copy = new BookInfo(this);
        return copy;
    }

    /**
     * Unlike merge, copies the whole flags int including Gold, and overwrites the file paths even
     * with null; start offset and text marks are left alone.
     */
    public void copyParams(BookInfo from)
    {
        fileCover = from.fileCover;
        fileText = from.fileText;
        flags = from.flags;
        downloaded = from.downloaded;
        opened = from.opened;
    }

    public boolean isGold()
    {
        return Flags.Gold.isSet(flags);
    }

    /**
     * Primary key (id = true), and also the only field used by equals and hashCode.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_ID, id = true)
    public String id = "";

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_TITLE)
    public String title = "";

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_AUTHORS)
    public String authors = "";

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_SERIES)
    public String series = "";

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_CYCLE)
    public String cycle = "";

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_CYCLE_NUMBER)
    public Long cycleNumber = 0L;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_DESCRIPTION)
    public String description = "";

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_URL_COVER)
    public String urlCover = "";

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_URL_TEXT)
    public String urlText = "";

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_FILE_COVER)
    public String fileCover = null;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_FILE_TEXT)
    public String fileText = null;

    /**
     * A negative value means no offset yet; merge and reset both rely on -1 for this.
     */
    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_START_OFFSET)
    public int startOffset = -1;

    /**
     * Stored in the table as a serialized blob, as are tags and genres.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_TEXT_MARKS, dataType = DataType.SERIALIZABLE)
    public TextMarkArray textMarks = null;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_DB_VERSION)
    public int dbVersion = 0;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_FLAGS)
    public int flags = Flags.none.toInt();

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_INDEX)
    public int index = 0;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_DOWNLOADED)
    public long downloaded = 0;

    @DatabaseField(canBeNull = false, columnName = COLUMN_NAME_OPENED)
    public long opened = 0;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_TAGS, dataType = DataType.SERIALIZABLE)
    public TagArray tags = null;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_GENRES, dataType = DataType.SERIALIZABLE)
    public GenreArray genres = null;

    /**
     * Android Parcelable factory that rebuilds instances through the Parcel constructor.
     */
    public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
        @Override
        public BookInfo createFromParcel(Parcel in) {
            return new BookInfo(in);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }
    };

    /**
     * Maps the index difference to -1, 0 or 1 via signum; e.g. index 3 against 7 gives -4.0,
     * signum -1.0, rounded to -1.
     */
    public final static Comparator<BookInfo> comparatorByIndex = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo lbi, BookInfo rbi) {
            float diff = lbi.index - rbi.index;
            return Math.round(Math.signum(diff));
        }
    };

    /**
     * Both titles are trimmed, so surrounding spaces do not affect order; the comparison itself is
     * case-sensitive String order.
     */
    public final static Comparator<BookInfo> comparatorByTitle = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo lbi, BookInfo rbi) {
            return lbi.title.trim().compareTo(rbi.title.trim());
        }
    };

    /**
     * Same signum scheme as comparatorByIndex, applied to download time; comparatorByOpened below
     * does the same with open time.
     */
    public final static Comparator<BookInfo> comparatorByDownloaded = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo lbi, BookInfo rbi) {
            float diff = lbi.downloaded - rbi.downloaded;
            return Math.round(Math.signum(diff));
        }
    };

    public final static Comparator<BookInfo> comparatorByOpened = new Comparator<BookInfo>() {
        @Override
        public int compare(BookInfo lbi, BookInfo rbi) {
            float diff = lbi.opened - rbi.opened;
            return Math.round(Math.signum(diff));
        }
    };
}

// Replacement for the maker's private data-layer library (nl.thecapitals.datalayerlib).
package nl.thecapitals.datalayerlib.database.base;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a WHERE clause and its arguments. Conditions are appended as they come: callers put
 * and() between them. Values are bound as strings; a null value becomes IS NULL.
 */
public abstract class AbstractSelection<T extends AbstractSelection<T>> {

    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();
    private String mTableName;

    public AbstractSelection() {
    }

    public AbstractSelection(String tableName) {
        mTableName = tableName;
    }

    public AbstractSelection(T copyFrom) {
        initialize(null, copyFrom);
    }

    /**
     * Resets to tableName and an empty clause, or to a copy of copyFrom when it is given.
     */
    protected void initialize(String tableName, T copyFrom) {
        mSelection.setLength(0);
        mSelectionArgs.clear();
        mTableName = tableName;
        if (copyFrom != null) {
            AbstractSelection<?> other = copyFrom;
            mSelection.append(other.mSelection);
            mSelectionArgs.addAll(other.mSelectionArgs);
            mTableName = other.mTableName;
        }
    }

    /**
     * Clears the clause, the arguments and the table name.
     */
    public void release() {
        initialize(null, null);
    }

    public T setTableName(String tableName) {
        mTableName = tableName;
        return self();
    }

    /**
     * The qualifier written before column names: the table name set here plus ".", or
     * defaultPrefix when none is set.
     */
    protected String getTableName(String defaultPrefix) {
        return mTableName == null || mTableName.isEmpty() ? defaultPrefix : mTableName + ".";
    }

    public abstract Uri uri();

    public abstract T _id(long... ids);

    /**
     * The WHERE text, "" when nothing was added.
     */
    public String sel() {
        return mSelection.toString();
    }

    public String[] args() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(uri(), sel(), args());
    }

    /**
     * column=? for one value, column IN (?,...) for several; null values add column IS NULL.
     */
    protected void addEquals(String column, Object[] values) {
        addList(column, values, false);
    }

    /**
     * column<>? for one value, column NOT IN (?,...) for several; null values add
     * column IS NOT NULL.
     */
    protected void addNotEquals(String column, Object[] values) {
        addList(column, values, true);
    }

    private void addList(String column, Object[] values, boolean not) {
        StringBuilder marks = new StringBuilder();
        boolean hasNull = false;
        int count = 0;
        for (Object value : values) {
            if (value == null) {
                hasNull = true;
            } else {
                marks.append(count++ == 0 ? "?" : ",?");
                mSelectionArgs.add(String.valueOf(value));
            }
        }
        String nullTest = column + (not ? " IS NOT NULL" : " IS NULL");
        String listTest = count == 1 ? column + (not ? "<>?" : "=?")
                : column + (not ? " NOT IN (" : " IN (") + marks + ")";
        if (!hasNull) {
            mSelection.append(listTest);
        } else if (count == 0) {
            mSelection.append(nullTest);
        } else {
            mSelection.append('(').append(listTest).append(not ? " AND " : " OR ")
                    .append(nullTest).append(')');
        }
    }

    /**
     * column LIKE ? for each value, joined with OR.
     */
    protected void addLike(String column, String[] values) {
        if (values.length > 1) {
            mSelection.append('(');
        }
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                mSelection.append(" OR ");
            }
            mSelection.append(column).append(" LIKE ?");
            mSelectionArgs.add(values[i]);
        }
        if (values.length > 1) {
            mSelection.append(')');
        }
    }

    public T addLessThan(String column, Object value) {
        mSelection.append(column).append(" < ?");
        mSelectionArgs.add(String.valueOf(value));
        return self();
    }

    public T addRaw(String raw) {
        mSelection.append(raw);
        return self();
    }

    public T and() {
        mSelection.append(" AND ");
        return self();
    }

    public T openParen() {
        mSelection.append('(');
        return self();
    }

    public T closeParen() {
        mSelection.append(')');
        return self();
    }

    protected static Object[] toObjectArray(long[] values) {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    protected static Object[] toObjectArray(double[] values) {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    protected static Object[] toObjectArray(float[] values) {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}

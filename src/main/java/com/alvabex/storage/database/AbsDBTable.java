package com.alvabex.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.common.utility.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;
import com.alvabex.storage.database.param.DeleteParam;
import com.alvabex.storage.database.param.QueryParam;
import com.alvabex.storage.database.param.UpdateParam;
import com.alvabex.storage.database.util.PolymorphismAdapter;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Locale;

/**
 * DB表抽象类
 */
public abstract class AbsDBTable<T> {
    /**
     * 大块内容的存放字段
     */
    private final static String COL_CONTENT = "json_content";
    /**
     * Filled in once by onCreate. Example: "json_content TEXT,id INTEGER," becomes "CREATE TABLE
     * IF NOT EXISTS t (json_content TEXT,id INTEGER)".
     */
    private final static String CREATE_TEMPLATE = "CREATE TABLE IF NOT EXISTS %s (%s)";
	/** table name */
	String tableName;
	/** data's clazz */
	private Class<T> clazz;
	/** table's sql **/
	private String createSQL;
	/** columns builder **/
	private StringBuilder columnBuilder;
	/** gson builder */
	private GsonBuilder gsonBuilder = new GsonBuilder();
	/** real gson */
	private Gson gson;
	/** read data from serialization or not */
	private boolean readFromJson;

	public AbsDBTable(String tableName, Class<T> clazz) {
		this(tableName, clazz, true);
	}

	/**
	 * When readFromJson is false, rows are read by onReadDataFromColumn, so a subclass must
	 * override it. The base version returns null.
	 */
	public AbsDBTable(String tableName, Class<T> clazz, boolean readFromJson) {
		this.tableName = tableName;
		this.clazz = clazz;
		this.columnBuilder = new StringBuilder();
		this.readFromJson = readFromJson;
		// Every table gets the json_content column first. Subclass columns follow it in the order
		// they are added.
		addColumn(COL_CONTENT, "TEXT");
		checkKeepAnnotation();
	}

	/**
	 * A failed registration is swallowed and the builder is returned unchanged. Only in debug
	 * builds is a failure for a primitive, wrapper or String type turned into an
	 * IllegalArgumentException.
	 */
	private static GsonBuilder registerTypeAdapter(GsonBuilder gsonBuilder, Type type, Object typeAdapter) {
		try {
			return gsonBuilder.registerTypeAdapter(type, typeAdapter);
		} catch (Throwable throwable) {
			if (Logger.debug()) {
				if (Primitives.isPrimitive(type) || Primitives.isWrapperType(type) || type == String.class) {
					throw new IllegalArgumentException("Cannot register type adapters for " + type + ", support use registerTypeAdapterFactory");
				}
			}
			return gsonBuilder;
		}
	}

	/**
	 * check class keep info
	 */
	private void checkKeepAnnotation() {
		// The annotation check runs only in debug builds. Release builds accept any class.
		if (Logger.debug()) {
			if (!clazz.isAnnotationPresent(DBData.class)) {
				throw new IllegalArgumentException("XiGuaDB: Data type " + clazz.getName() + " must be annotated by @DBData !");
			}
		}
	}

	/**
	 * add new column
	 * <p/>
	 * important change may make old table's columns and new model's columns mis-match
	 */
	protected void addColumn(String columnName, String type) {
		// Each column keeps a trailing comma, which onCreate trims once. Columns must be added
		// before the first onCreate, because the SQL is cached after that.
		columnBuilder.append(columnName).append(" ").append(type).append(",");
	}

	/**
	 * register polymorphic data
	 */
	protected <P> void registerPolymorphicClass(Class<P> clazz) {
		// The abstract-or-interface check runs only in debug builds. Registration must happen
		// before the first getGson call, since the built Gson is cached.
		if (Logger.debug()) {
			int modifiers = clazz.getModifiers();
			if (!Modifier.isAbstract(modifiers) && !Modifier.isInterface(modifiers)) {
				throw new IllegalArgumentException("XiGuaDB: register class must be a abstract class or an interface!");
			}
		}
		registerTypeAdapter(gsonBuilder, clazz, new PolymorphismAdapter<P>());
	}

	/**
	 * create table if not exist
	 */
	void onCreate(SQLiteDatabase database) {
		if (createSQL == null) {
			// This drops the trailing comma left by addColumn. The null check on createSQL keeps
			// it to one trim, so repeated onCreate calls do not eat real characters.
			columnBuilder.deleteCharAt(columnBuilder.length() - 1);
            // The template has only %s slots, so the locale has no effect on the output.
            createSQL = String.format(Locale.CHINA, CREATE_TEMPLATE, tableName, columnBuilder.toString());
		}
		database.execSQL(createSQL);
	}

	/**
	 * read data result
	 */
	T onReadData(Cursor cursor) {
		if (readFromJson) {
			return onReadDataFromSerialization(cursor);
		} else {
			return onReadDataFromColumn(cursor);
		}
	}

	/**
	 * get gson
	 */
	protected Gson getGson() {
		// Built lazily on first use. Adapters registered after this point are not seen.
		if (gson == null) {
			gson = gsonBuilder.create();
		}
		return gson;
	}

	/**
	 * read data from serialization
     *
	 * @return data result
	 */
	protected T onReadDataFromSerialization(Cursor cursor) {
		// The query columns must include json_content. Otherwise the index is -1 and getString
		// fails.
		int index = cursor.getColumnIndex(COL_CONTENT);
		String content = cursor.getString(index);
        return getGson().fromJson(content, clazz);
	}

	/**
	 * read data from column
     *
	 * @return data result
	 */
	protected T onReadDataFromColumn(Cursor cursor) {
		return null;
	}

	/**
	 * translate data to DB data
	 * <p/>
	 *
	 * @param values DB data
	 * @param data   data
	 */
	protected void onInsert(ContentValues values, T data) {
		values.put(COL_CONTENT, getGson().toJson(data));
	}

	/**
	 * translate data to DB data
	 * <p/>
	 *
	 * @param newValues new db data
	 * @param newData new data
	 */
	protected void onUpdate(UpdateParam param, ContentValues newValues, T newData) {
		// The where clause on param picks which rows change. This base version sets none itself.
		newValues.put(COL_CONTENT, getGson().toJson(newData));
	}

	/**
	 * query data param
	 */
	protected void onQuery(QueryParam param) {
	}

	/**
	 * delete data param
	 */
	protected void onDelete(DeleteParam param) {
	}

	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	protected void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

package sqlite;

import java.io.Closeable;

/**
 * 程序类，用于绑定参数
 */
public interface SqliteProgram extends Closeable {
    /**
     * 绑定 null 参数.
     */
    void bindNull(int index);

    /**
     * 绑定 long 类型参数.
     */
    void bindLong(int index, long value);

    /**
     * 绑定 double 类型参数.
     */
    void bindDouble(int index, double value);

    /**
     * 绑定 String 类型参数.
     */
    void bindString(int index, String value);

    /**
     * 绑定 blob 类型参数.
     */
    void bindBlob(int index, byte[] value);
}

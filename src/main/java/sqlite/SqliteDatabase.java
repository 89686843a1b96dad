package sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/** 
 * @brief 数据库操作接口类
 */
public interface SqliteDatabase extends Closeable {

    /**
     * 返回数据库存储路径.
     */
    String getPath();

    /** 是否处于事务状态. */
    boolean inTransaction();

    /**
     * 开始事务.
     */
    void beginTransaction();

    /** 设置事务完成标志. */
    void setTransactionSuccessful();

    /**
     * 结束当前事务.
     */
    void endTransaction();

    /** 判断此数据库是否打开. */
    boolean isOpen();

    /** 获取相关数据库列表. */
    List<Pair<String, String>> getAttachedDbs();

    /** 执行一条SQL语句. */
    void execSQL(String sql);

    /** 执行一条SQL语句(可带bind参数). */
    void execSQL(String sql, Object[] bindArgs);

    /**
     * 执行一个SQL语句，并返回结果集.
     */
    Cursor query(String query);

    /**
     * 执行SQL语句，并返回结果集.
     */
    Cursor query(SqliteQuery query);

    /**
     * 执行SQL语句，并返回结果集（可取消）.
     */
    Cursor query(SqliteQuery query, CancellationSignal cancellationSignal);

    /**
     * 编译并获取SQL语句.
     */
    SqliteStatement compileStatement(String sql);
}

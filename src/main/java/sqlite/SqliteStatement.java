package sqlite;

/**
 * SqliteDatabase绑定参数语句接口
 */
public interface SqliteStatement extends SqliteProgram {
    /**
     * 执行操作.
     */
    int executeUpdateDelete();

    /**
     * 插入操作，返回自增id值.
     */
    long executeInsert();
}

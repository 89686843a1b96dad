package sqlite;

/**
 * A query with its SQL text and the arguments it binds to a SqliteProgram.
 */
public interface SqliteQuery {
    String getSql();

    void bindTo(SqliteProgram statement);
}

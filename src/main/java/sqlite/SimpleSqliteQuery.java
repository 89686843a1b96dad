/*
 * Holds SQL text with optional positional arguments and binds them to a SqliteProgram on request.
 * Each Java type is mapped to the matching bind call.
 */
package sqlite;

public final class SimpleSqliteQuery implements SqliteQuery {
    private final String query;
    private final Object[] args;

    public SimpleSqliteQuery(String query,
                             Object[] args) {
        this.query = query;
        // The array is kept by reference, so changes made to it later show up at bind time.
        this.args = args;
    }

    public SimpleSqliteQuery(String query) {
        this(query, null);
    }

    /**
     * Helper method that binds the given arguments.
     */
    public static void bindAll(SqliteProgram program, Object[] args) {
        // A null array binds nothing.
        if (args == null) {
            return;
        }
        // Indices are 1-based: the counter rises before each bind, so the first argument goes to
        // index 1.
        int i = 0;
        for (final Object arg : args) {
            i++;
            if (arg == null) {
                program.bindNull(i);
            } else if (arg instanceof byte[]) {
                program.bindBlob(i, (byte[]) arg);
            } else if (arg instanceof Float) {
                // Float widens to double, and Integer, Short and Byte widen to long, so only null,
                // blob, double, long and string calls reach the program.
                program.bindDouble(i, (Float) arg);
            } else if (arg instanceof Double) {
                program.bindDouble(i, (Double) arg);
            } else if (arg instanceof Long) {
                program.bindLong(i, (Long) arg);
            } else if (arg instanceof Integer) {
                program.bindLong(i, (Integer) arg);
            } else if (arg instanceof Short) {
                program.bindLong(i, (Short) arg);
            } else if (arg instanceof Byte) {
                program.bindLong(i, (Byte) arg);
            } else if (arg instanceof String) {
                program.bindString(i, (String) arg);
            } else if (arg instanceof Boolean) {
                final Boolean bool = (Boolean) arg;
                // Booleans become 1 or 0. For example, args {true, "a", 2.5f} bind long 1 at index
                // 1, string "a" at index 2 and double 2.5 at index 3.
                program.bindLong(i, bool ? 1 : 0);
            } else {
                // Any other type, such as a Character or a List, throws and reports its index.
                // Arguments before it have already been bound by then.
                throw new IllegalArgumentException("Cannot bind " + arg + " at index " + i
                        + " Supported types: null, byte[], float, double, long, int, short, byte,"
                        + " string");
            }
        }
    }

    @Override
    public String getSql() {
        return query;
    }

    @Override
    public void bindTo(SqliteProgram statement) {
        bindAll(statement, args);
    }
}

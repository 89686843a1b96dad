/*
 * Adds insert and update/delete execution to the binder for one Android SQLiteStatement. Values
 * bound through the inherited methods apply to the next execute call on that same statement.
 */
package data.sqlite;

import android.database.sqlite.SQLiteStatement;

class SqliteStatement extends SqliteProgramBinder implements sqlite.SqliteStatement{

   private final SQLiteStatement statement;

   SqliteStatement(SQLiteStatement statement){
      super(statement);
      this.statement = statement;
   }

   @Override
   public long executeInsert() {
      return statement.executeInsert();
   }

   @Override
   public int executeUpdateDelete() {
      return statement.executeUpdateDelete();
   }
}

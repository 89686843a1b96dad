/*
 * Adapts an Android SQLiteProgram to the SqliteProgram interface by passing each bind and close
 * call unchanged to the wrapped program, so SQLite's 1-based parameter indexes, its type handling
 * and its errors all apply as they are. Closing the adapter closes the underlying program.
 */
package data.sqlite;

import android.database.sqlite.SQLiteProgram;

import sqlite.SqliteProgram;

class SqliteProgramBinder implements SqliteProgram {
   private final SQLiteProgram program;

   SqliteProgramBinder(SQLiteProgram program){
      this.program = program;
   }

   @Override
   public void bindLong(int index, long value) {
      program.bindLong(index, value);
   }

   @Override
   public void bindBlob(int index, byte[] value) {
      program.bindBlob(index, value);
   }

   @Override
   public void close() {
      program.close();
   }

   @Override
   public void bindString(int index, String value) {
      program.bindString(index, value);
   }

   @Override
   public void bindNull(int index) {
      program.bindNull(index);
   }

   @Override
   public void bindDouble(int index, double value) {
      program.bindDouble(index, value);
   }
}

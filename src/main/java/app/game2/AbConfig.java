/*
 * Keeps a few values in the saved-data store named "PGAB". The constructor reads the stored
 * "abversion" and "abversion31" values. It then writes "abversion" as 1 and flushes, so on later
 * constructions the stored value read back is 1.
 */
package app.game2;

import app.save.NamedSaveData;

public class AbConfig extends NamedSaveData {
   public static AbConfig instance;
   public int levelProgress;
   public int sessionCount;
   public int highestLevel;
   public int starsLevel;
   private int abVersion;
   public int abVersionCached;
   public boolean firstPlay;
   public final boolean abTest31;

   public AbConfig() {
      super("PGAB");
      this.levelProgress = 0;
      this.sessionCount = 0;
      this.highestLevel = 0;
      this.starsLevel = 0;
      this.abVersion = 0;
      // abVersionCached keeps the value stored before this run, and 0 when nothing was stored,
      // because "abversion" is overwritten with 1 just below.
      this.abVersionCached = this.abVersion = this.getInt("abversion", 0);
      this.firstPlay = false;
      this.abTest31 = this.getInt("abversion31", 0) == 2;
      this.putInt("abversion", 1);
      this.flush();
      this.levelProgress = this.starsLevel;
   }

   public static void init() {
      instance = new AbConfig();
   }
}

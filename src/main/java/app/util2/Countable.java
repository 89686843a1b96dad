package app.util2;

import java.io.Serializable;

import v2.e_2;

public abstract class Countable {
   public static final Companion Companion;
   private static final Countable empty;

   static {
      Companion = new Companion(null);
      // Set once during class initialization; getEmpty returns this same object every time.
      empty = p2.b_2.a.b();
   }

   public static final Countable getEmpty() {
      return Countable.empty;
   }

   public abstract int size();

   /**
    * The companion is itself a Countable whose size always equals that of the empty instance.
    */
   public static final class Companion extends Countable implements Serializable {
      public Companion(e_2 marker) {
         this();
      }

      /**
       * Serialization writes Serialized in place of the companion.
       */
      private final Object writeReplace() {
         return Serialized.INSTANCE;
      }

      public int size() {
         return Countable.getEmpty().size();
      }

      private Companion() {
      }

      // Resolves back to the shared companion instance on deserialization.
      private static final class Serialized implements Serializable {
         private static final long serialVersionUID = 0L;
         public static final Serialized INSTANCE = new Serialized();

         private final Object readResolve() {
            return Countable.Companion;
         }
      }
   }
}

/*
 * Abstract type exposing only size(). Its single shared "empty" instance comes from
 * SuppressionHelper.newPlatform(). The Companion object is itself a Countable whose size()
 * delegates to that shared instance. Serialization of the companion is routed through a holder
 * whose readResolve returns Countable.Companion, so deserializing never produces a second
 * companion.
 */
package app.util2;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Countable {
   public static final Companion Companion;
   private static final Countable empty;

   static {
      Companion = new Companion(null);
      // Companion is created before empty, but its size() reads empty only when called, not during
      // construction.
      empty = new app.util.SuppressionHelper().newPlatform();
   }

   public static final Countable getEmpty() {
      return Countable.empty;
   }

   public abstract int size();

   public static final class Companion extends Countable implements Serializable {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Serialization writes the holder instead of the companion's own fields.
       */
      private final Object writeReplace() {
         return Serialized.INSTANCE;
      }

      public int size() {
         // The answer always comes from the shared empty instance, so Companion reports whatever
         // size that instance reports.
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

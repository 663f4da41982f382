package app.checks;

public final class Preconditions {
   private Preconditions() {
   }

   /** Throws when a platform call returned null where a value was expected. */
   public static void checkNotNullExpressionValue(Object value, String expression) {
      if (value == null) {
         throw new NullPointerException(expression + " must not be null");
      }
   }
}

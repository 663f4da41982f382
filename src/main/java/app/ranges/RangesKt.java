/*
 * Static helpers for taking the larger or smaller of two values, clamping a value into bounds, and
 * building a descending progression or a half-open range.
 */
package app.ranges;

abstract class RangesKt extends RangesKtBase {
   public static int maxOf(int a, int b) {
      return Math.max(a, b);
   }

   public static long maxOf(long a, long b) {
      return Math.max(a, b);
   }

   public static int minOf(int a, int b) {
      return Math.min(a, b);
   }

   public static long minOf(long a, long b) {
      return Math.min(a, b);
   }

   public static int coerceIn(int value, int minimumValue, int maximumValue) {
      // Inverted bounds are rejected with an exception rather than clamped.
      if (minimumValue > maximumValue) {
         StringBuilder message = new StringBuilder();
         message.append("Cannot coerce value to an empty range: maximum ");
         message.append(maximumValue);
         message.append(" is less than minimum ");
         message.append(minimumValue);
         message.append('.');
         throw new IllegalArgumentException(message.toString());
      } else {
         // Clamps into the inclusive bounds, so coerceIn(15, 0, 10) gives 10 and coerceIn(-3, 0,
         // 10) gives 0.
         return value < minimumValue ? minimumValue : (value > maximumValue ? maximumValue : value);
      }
   }

   public static long coerceIn(long value, long minimumValue, long maximumValue) {
      if (minimumValue > maximumValue) {
         StringBuilder message = new StringBuilder();
         message.append("Cannot coerce value to an empty range: maximum ");
         message.append(maximumValue);
         message.append(" is less than minimum ");
         message.append(minimumValue);
         message.append('.');
         throw new IllegalArgumentException(message.toString());
      } else {
         return value < minimumValue ? minimumValue : (value > maximumValue ? maximumValue : value);
      }
   }

   public static IntProgression downTo(int from, int to) {
      // Builds a progression from from to to with step -1, so downTo(5, 2) covers 5 down to 2.
      return IntProgression.Companion.fromClosedRange(from, to, -1);
   }

   public static IntRange until(int from, int to) {
      // Excludes to, so until(0, 3) is 0..2; when to is Integer.MIN_VALUE, to - 1 would wrap to
      // Integer.MAX_VALUE, so the shared empty range is returned instead.
      return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
   }
}

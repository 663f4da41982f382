/*
 * Models a closed int range with step 1 on top of IntProgression, treating any range whose first
 * exceeds its last as empty. All empty ranges compare equal and share one hash code, and a single
 * 1..0 instance serves as the canonical empty range.
 */
package app.ranges;

import markers.ConstructorMarker;

public final class IntRange extends IntProgression {
   public static final IntRange.Companion Companion = new IntRange.Companion(null);
   private static final IntRange EMPTY = new IntRange(1, 0);

   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1);
   }

   public static final IntRange empty() {
      return EMPTY;
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         // Two empty ranges are equal regardless of bounds, so 5..2 equals 1..0; otherwise both
         // ends must match.
         if (!this.isEmpty() || !((IntRange)other).isEmpty()) {
            int first = this.getFirst();
            IntProgression otherProgression = (IntProgression)other;
            if (first != otherProgression.getFirst() || this.getLast() != otherProgression.getLast()) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public Integer getEndInclusive() {
      return this.getLast();
   }

   public Integer getStart() {
      return this.getFirst();
   }

   @Override
   public int hashCode() {
      int result;
      if (this.isEmpty()) {
         // Every empty range hashes to -1, keeping hashCode consistent with equals treating all
         // empty ranges as equal.
         result = -1;
      } else {
         // For 2..5 this gives 2*31+5 = 67.
         result = this.getFirst() * 31 + this.getLast();
      }

      return result;
   }

   @Override
   public boolean isEmpty() {
      return this.getFirst() > this.getLast();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.getFirst());
      builder.append("..");
      builder.append(this.getLast());
      return builder.toString();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(ConstructorMarker marker) {
         this();
      }

      public final IntRange getEmpty() {
         return IntRange.empty();
      }
   }
}

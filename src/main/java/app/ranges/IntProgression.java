package app.ranges;

import markers.ConstructorMarker;

/**
 * Ints from first toward last by step; last is the last value actually reached, so 1 to 10 by 4
 * ends at 9.
 */
public class IntProgression {
   public static final IntProgression.Companion Companion = new IntProgression.Companion(null);
   private final int first;
   private final int last;
   private final int step;

   public IntProgression(int start, int endInclusive, int step) {
      this.first = start;
      this.last = lastElement(start, endInclusive, step);
      this.step = step;
   }

   private static int mod(int a, int b) {
      int m = a % b;
      return m >= 0 ? m : m + b;
   }

   // Moves end back to the nearest value reached from start by whole steps.
   private static int lastElement(int start, int end, int step) {
      if (step > 0) {
         return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
      }
      return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
   }

   public final int getFirst() {
      return this.first;
   }

   public final int getLast() {
      return this.last;
   }

   public final int getStep() {
      return this.step;
   }

   public boolean isEmpty() {
      return this.step > 0 ? this.first > this.last : this.first < this.last;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(ConstructorMarker marker) {
         this();
      }

      public final IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
         return new IntProgression(rangeStart, rangeEnd, step);
      }
   }
}

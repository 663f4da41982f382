/*
 * Yields ints from first toward last, adding step after each value, with emptiness decided by the
 * sign of step and the order of the bounds.
 */
package app.ranges;

import collections.PrimitiveIntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends PrimitiveIntIterator {
   private final int step;
   private int nextValue;
   private final int finalElement;
   private boolean notDone;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.finalElement = last;
      boolean nonEmpty = false;
      if (step > 0) {
         if (first <= last) {
            nonEmpty = true;
         }
      } else if (first >= last) {
         nonEmpty = true;
      }

      this.notDone = nonEmpty;
      // When empty, nextValue is set to last, so a first nextInt call matches finalElement with
      // notDone false and throws.
      this.nextValue = this.notDone ? first : last;
   }

   @Override
   public boolean hasNext() {
      return this.notDone;
   }

   @Override
   public int nextInt() {
      int value = this.nextValue;
      // Iteration stops only when nextValue equals finalElement exactly; that value is returned
      // once and notDone is cleared.
      if (value == this.finalElement) {
         if (!this.notDone) {
            throw new NoSuchElementException();
         } else {
            this.notDone = false;
            return value;
         }
      } else {
         this.nextValue += this.step;
         return value;
      }
   }
}

package collections;

import java.util.Iterator;

/** Iterator over ints without boxing; next() boxes nextInt(). */
public abstract class PrimitiveIntIterator implements Iterator<Integer> {
   @Override
   public final Integer next() {
      return nextInt();
   }

   public abstract int nextInt();
}

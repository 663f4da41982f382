package markers;

/** Marks the synthetic constructors of companion objects; only ever passed as null. */
public final class ConstructorMarker {
   private ConstructorMarker() {
   }
}

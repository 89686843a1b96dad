/*
 * Two-argument function contract returning R, typed as a kotlin.Function of R.
 */
package functions;

public interface BinaryFunction<P1, P2, R> extends kotlin.Function<R>{
   R apply(P1 p1, P2 p2);
}

/*
 * One-argument function contract returning R, typed as a kotlin.Function of R.
 */
package functions;

public interface UnaryFunction<P1, R> extends kotlin.Function<R>{
   R apply(P1 p1);
}

/*
 * Argument-free producer of an R value, typed as a kotlin.Function of R.
 */
package functions;

public interface Supplier<R> extends kotlin.Function<R>{
   R get();
}

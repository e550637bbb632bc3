/*
 * Applies a function, then asks the chainer for the next input, repeating until the chainer
 * returns null or max(retries, 1) calls have run; the last result is returned.
 */
package unnamed;

public final class RetryUtil {

  public static <TInput, TResult, TException extends Throwable> TResult applyAndChain(
      int retries,
      TInput input,
      ThrowingFunction<TInput, TResult, TException> function,
      ResultChainer<TInput, TResult> resultChainer) throws TException {
    if (retries < 1) {
      // never retry
      return function.apply(input);
    }
    TResult result;
    do {
      result = function.apply(input);
      input = resultChainer.chain(input, result);
    } while (input != null && --retries >= 1);
    return result;
  }

}

/*
 * Abstract exception handler whose handle returns the INPUT_FORWARD marker for every exception of
 * type T.
 */
package jp.co.ixdenix.swak.web.pages;

public abstract class ValidationExceptionHandler<T extends Throwable> implements ExceptionHandler<T> {
  public static final String INPUT_FORWARD = "_INPUT_";
  
  @Override
  public String handle(T exception) {
    return INPUT_FORWARD;
  }
}

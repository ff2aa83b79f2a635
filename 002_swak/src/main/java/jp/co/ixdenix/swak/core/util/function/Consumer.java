package jp.co.ixdenix.swak.core.util.function;

/**
 * Callback that takes one argument and returns no result.
 */
public interface Consumer<T> {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);
}

/*
 * Turns a null, an array, an iterable or a single value into an iterable, and pairs up two such
 * values into an immutable list of tuples, padding the shorter side with nulls.
 */
package jp.co.ixdenix.swak.core.util.function;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.co.ixdenix.swak.core.util.Tuple;

public class FunctionUtil {

    private FunctionUtil() {
    }

    public static <T> Iterable<T> flatten(Object obj) {
        if (obj == null) {
            return Collections.emptyList();
        }
        if (obj.getClass().isArray()) {
            return ImmutableList.copyOf((T[]) obj);
        }
        if (obj instanceof Iterable) {
            return (Iterable) obj;
        }
        // Any other object, a Map included, becomes a one-element list.
        return ImmutableList.of((T) obj);
    }

    public static <T1, T2> List<Tuple.Tuple2<T1, T2>> zip(Object v1, Object v2) {
        final Iterator<T1> i1 = FunctionUtil.<T1> flatten(v1).iterator();
        final Iterator<T2> i2 = FunctionUtil.<T2> flatten(v2).iterator();

        final ImmutableList.Builder<Tuple.Tuple2<T1, T2>> builder = ImmutableList.builder();
        // Runs until both sides are exhausted, so [1,2,3] and "a" give (1,"a"), (2,null),
        // (3,null).
        while (i1.hasNext() || i2.hasNext()) {
            builder.add(Tuple.Tuple2.of(
                (i1.hasNext() ? i1.next() : null),
                (i2.hasNext() ? i2.next() : null)));
        }
        return builder.build();
    }
}

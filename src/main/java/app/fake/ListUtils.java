/*
 * mapList applies a function to each element of a list and returns the results in a new list, in
 * the same order.
 */
package app.fake;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {

    @NotNull
    public static final <T, R> List<R> mapList(@NotNull List<? extends T> list,  Function1<? super T, ? extends R> transform) {
        
        // Both arguments are checked first, so a null list or a null transform throws before any
        // element is mapped. An empty list gives an empty result.
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        List<R> result = new ArrayList();

        for (T item : list) {
            result.add(transform.invoke(item));
        }

        return result;
    }
}

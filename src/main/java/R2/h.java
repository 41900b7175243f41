package R2;

import kotlin.jvm.internal.Intrinsics;

/**
 * The short name that the Java files call kotlin.jvm.internal.Intrinsics by; each method hands
 * on to it, with the callers' argument order (name first).
 */
public final class h {
    public static void e(String name, Object value) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void d(String expression, Object value) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void g(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}

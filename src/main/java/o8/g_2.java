/*
 * Static entry points that forward every argument unchanged to a same-shaped static method on i_2
 * or h_2 and return its result. They keep no state and do no checks of their own.
 */
package o8;

public final class g_2 {

    public static final <T> q0_2<T> a(j0_2 scope, y7.g_2 context, l0_2 start,
            f8.p_2<? super j0_2, ? super y7.d_2<? super T>, ? extends Object> block) {
        return i_2.a(scope, context, start, block);
    }

    /**
     * Same forwarding as a, with the extra int mask and Object handler passed straight through to
     * i_2.b; nothing here inspects them.
     */
    public static q0_2 b(j0_2 scope, y7.g_2 context, l0_2 start, f8.p_2 block, int mask, Object handler) {
        return i_2.b(scope, context, start, block, mask, handler);
    }

    public static final t1_2 c(j0_2 scope, y7.g_2 context, l0_2 start,
            f8.p_2<? super j0_2, ? super y7.d_2<? super v7.s_2>, ? extends Object> block) {
        return i_2.c(scope, context, start, block);
    }

    public static t1_2 d(j0_2 scope, y7.g_2 context, l0_2 start, f8.p_2 block, int mask, Object handler) {
        return i_2.d(scope, context, start, block, mask, handler);
    }

    /**
     * Only e and f declare InterruptedException, which comes from h_2, so callers must handle it.
     */
    public static final <T> T e(y7.g_2 context, f8.p_2<? super j0_2, ? super y7.d_2<? super T>, ? extends Object> block)
            throws InterruptedException {
        return h_2.a(context, block);
    }

    public static Object f(y7.g_2 context, f8.p_2 block, int mask, Object handler) throws InterruptedException {
        return h_2.b(context, block, mask, handler);
    }

    /**
     * The caller's continuation is handed to i_2.e along with context and block, and the untyped
     * Object result comes back as is.
     */
    public static final <T> Object g(y7.g_2 context, f8.p_2<? super j0_2, ? super y7.d_2<? super T>, ? extends Object> block,
            y7.d_2<? super T> continuation) {
        return i_2.e(context, block, continuation);
    }
}

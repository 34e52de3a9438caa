/*
 * Static wrappers that pass their arguments unchanged to the matching method of x1_2 and return
 * its result, keeping no state.
 */
package o8;

import java.util.concurrent.CancellationException;

public final class w1_2 {

    public static final x_2 a(t1_2 job) {
        return x1_2.a(job);
    }

    public static x_2 b(t1_2 job, int mask, Object handler) {
        return x1_2.b(job, mask, handler);
    }

    /**
     * cause is handed on to x1_2.c as given and is not checked here.
     */
    public static final void c(y7.g_2 context, CancellationException cause) {
        x1_2.c(context, cause);
    }

    /**
     * As with b, mask and handler are forwarded untouched.
     */
    public static void d(y7.g_2 context, CancellationException cause, int mask, Object handler) {
        x1_2.d(context, cause, mask, handler);
    }

    public static final a1_2 e(t1_2 job, a1_2 handle) {
        return x1_2.e(job, handle);
    }

    public static final void f(t1_2 job) {
        x1_2.f(job);
    }

    public static final void g(y7.g_2 context) {
        x1_2.g(context);
    }
}

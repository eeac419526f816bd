/*
 * Builds five field descriptors once at class load for durationMs, handledErrors,
 * partiallyHandledErrors, unhandledErrors and httpResponseCode, tagged 1 through 5 in that order
 * and kept in fields b to f beside a shared singleton.
 */
package Rf;

public final class z2_2 implements Fh.e_2 {
    public static final z2_2 a = new z2_2();
    public static final Fh.d_2 b;
    public static final Fh.d_2 c;
    public static final Fh.d_2 d;
    public static final Fh.d_2 e;
    public static final Fh.d_2 f;

    static {
        // Each descriptor is built the same way: a named builder gets the tag from a fresh f_2
        // after a(n) sets its number, so the tag for each name is the value passed on the line
        // just above it.
        Fh.d_2.b_2 durationBuilder = Fh.d_2.a("durationMs");
        f_2 durationTag = new f_2();
        durationTag.a(1);
        b = durationBuilder.b(durationTag.b()).a();
        Fh.d_2.b_2 handledErrorsBuilder = Fh.d_2.a("handledErrors");
        f_2 handledErrorsTag = new f_2();
        handledErrorsTag.a(2);
        c = handledErrorsBuilder.b(handledErrorsTag.b()).a();
        Fh.d_2.b_2 partiallyHandledErrorsBuilder = Fh.d_2.a("partiallyHandledErrors");
        f_2 partiallyHandledErrorsTag = new f_2();
        partiallyHandledErrorsTag.a(3);
        d = partiallyHandledErrorsBuilder.b(partiallyHandledErrorsTag.b()).a();
        Fh.d_2.b_2 unhandledErrorsBuilder = Fh.d_2.a("unhandledErrors");
        f_2 unhandledErrorsTag = new f_2();
        unhandledErrorsTag.a(4);
        e = unhandledErrorsBuilder.b(unhandledErrorsTag.b()).a();
        Fh.d_2.b_2 httpResponseCodeBuilder = Fh.d_2.a("httpResponseCode");
        f_2 httpResponseCodeTag = new f_2();
        httpResponseCodeTag.a(5);
        f = httpResponseCodeBuilder.b(httpResponseCodeTag.b()).a();
    }

    @Override
    public final void a(Object value, Object target) {
        android.support.v4.media.session.b_2.a(value);
        Fh.f_2 context = (Fh.f_2) target;
        throw null;
    }
}

/*
 * Builds two field descriptors once at class load, eventType with tag 1 and errorCode with tag 2,
 * kept as static fields beside a shared singleton instance.
 */
package Rf;

public final class z1_2 implements Fh.e_2 {
    public static final z1_2 a = new z1_2();
    public static final Fh.d_2 b;
    public static final Fh.d_2 c;

    static {
        Fh.d_2.b_2 eventTypeBuilder = Fh.d_2.a("eventType");
        f_2 eventTypeTag = new f_2();
        eventTypeTag.a(1);
        b = eventTypeBuilder.b(eventTypeTag.b()).a();
        // A new f_2 is made here so errorCode gets tag 2.
        Fh.d_2.b_2 errorCodeBuilder = Fh.d_2.a("errorCode");
        f_2 errorCodeTag = new f_2();
        errorCodeTag.a(2);
        c = errorCodeBuilder.b(errorCodeTag.b()).a();
    }

    @Override
    public final void a(Object value, Object target) {
        android.support.v4.media.session.b_2.a(value);
        Fh.f_2 context = (Fh.f_2) target;
        throw null;
    }
}

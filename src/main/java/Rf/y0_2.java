/*
 * Registers one field descriptor, named errorCode and tagged 1, built once in the static
 * initializer and exposed beside a shared singleton instance.
 */
package Rf;

public final class y0_2 implements Fh.e_2 {
    public static final y0_2 a = new y0_2();
    public static final Fh.d_2 b;

    static {
        Fh.d_2.b_2 errorCodeBuilder = Fh.d_2.a("errorCode");
        f_2 errorCodeTag = new f_2();
        errorCodeTag.a(1);
        b = errorCodeBuilder.b(errorCodeTag.b()).a();
    }

    @Override
    public final void a(Object value, Object target) {
        android.support.v4.media.session.b_2.a(value);
        Fh.f_2 context = (Fh.f_2) target;
        throw null;
    }
}

/*
 * Builds two field descriptors once at class load, stageId with tag 1 and device with tag 2, and
 * exposes them next to a shared singleton.
 */
package Rf;

public final class y2_2 implements Fh.e_2 {
    public static final y2_2 a = new y2_2();
    public static final Fh.d_2 b;
    public static final Fh.d_2 c;

    static {
        Fh.d_2.b_2 stageIdBuilder = Fh.d_2.a("stageId");
        f_2 stageIdTag = new f_2();
        stageIdTag.a(1);
        b = stageIdBuilder.b(stageIdTag.b()).a();
        // Each descriptor gets its own fresh f_2, so the first tag value does not carry over.
        Fh.d_2.b_2 deviceBuilder = Fh.d_2.a("device");
        f_2 deviceTag = new f_2();
        deviceTag.a(2);
        c = deviceBuilder.b(deviceTag.b()).a();
    }

    @Override
    public final void a(Object value, Object target) {
        android.support.v4.media.session.b_2.a(value);
        Fh.f_2 context = (Fh.f_2) target;
        throw null;
    }
}

/*
 * Turns the message held by a G3_2 source into bytes: method 0 yields JSON text encoded as UTF-8,
 * and any other value yields a binary encoding, both set up from N2_2.a. Events go straight into
 * the source through c, and d replaces the K4_2 config that b writes into the source before each
 * encoding.
 */
package Rf;

import java.io.UnsupportedEncodingException;

public final class y5_2 implements p5_2 {
    public K4_2 b = new K4_2();
    public final G3_2 a;

    public y5_2(G3_2 source, int i) {
        a = source;
        K5_2.a();
    }

    public static p5_2 e(G3_2 source) {
        return new y5_2(source, 0);
    }

    @Override
    public final String a() {
        N4_2 info = a.f().c();
        if (info != null && !h2_2.b(info.k())) {
            return (String) vf.r_2.l(info.k());
        }
        return "NA";
    }

    @Override
    public final byte[] b(int method, boolean flag) {
        // Marks in the config whether JSON was chosen, then hands the built config to the source,
        // so the encoded message carries it.
        b.f(method == 0);
        b.e(Boolean.FALSE);
        a.e(b.m());
        try {
            K5_2.a();
            if (method == 0) {
                // JSON form
                I3_2 message = a.f();
                return new Hh.d_2().j(N2_2.a).k(true).i().b(message).getBytes("utf-8");
            }
            // Binary form
            I3_2 message = a.f();
            n_2 builder = new n_2();
            N2_2.a.a(builder);
            return builder.b().a(message);
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
        }
    }

    @Override
    public final p5_2 c(F3_2 event) {
        a.c(event);
        return this;
    }

    @Override
    public final p5_2 d(K4_2 config) {
        this.b = config;
        return this;
    }
}

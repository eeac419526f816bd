/*
 * Coroutine body that, once launched in a scope, builds a d_2 for one request from the captured
 * settings and callback and starts it with c(). It makes no suspending call, so it completes as
 * soon as c() returns.
 */
package com.braze.requests;

import com.braze.requests.framework.c_2;
import com.braze.requests.framework.h_2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class t_2 extends SuspendLambda implements Function2 {
    public final u_2 a;
    public final h_2 b;
    public final c_2 c;

    public t_2(u_2 config, h_2 request, c_2 callback, Continuation completion) {
        super(2, completion);
        this.a = config;
        this.b = request;
        this.c = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // A fresh instance per launch gives each run its own continuation; the incoming value
        // argument is not used.
        return new t_2(this.a, this.b, this.c, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((t_2) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        u_2 settings = this.a;
        h_2 requestValue = this.b;
        c_2 callbackValue = this.c;

        // Settings fields go in the order a, b, c, d, g, e, f, h, not alphabetically, so this list
        // must track d_2's constructor if either changes.
        new d_2(requestValue, settings.a, settings.b, settings.c, settings.d, settings.g, settings.e, settings.f, settings.h, callbackValue).c();
        return Unit.INSTANCE;
    }
}

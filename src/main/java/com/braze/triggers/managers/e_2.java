/*
 * One-argument suspend lambda that hands a trigger action the state's a and c fields, the event
 * and the long d. Its body makes no suspending call, so it finishes in a single step.
 */
package com.braze.triggers.managers;

import com.braze.triggers.events.b_2;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class e_2 extends SuspendLambda implements Function1 {
    public final com.braze.triggers.actions.a_2 a;

    public final f_2 b;

    public final b_2 c;
    public final long d;

    public e_2(com.braze.triggers.actions.a_2 action, f_2 state, b_2 event, long delay, Continuation completion) {
        super(1, completion);
        this.a = action;
        this.b = state;
        this.c = event;
        this.d = delay;
    }

    @Override
    public final Continuation create(Continuation completion) {
        return new e_2(this.a, this.b, this.c, this.d, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        return ((e_2) this.create((Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows the failure carried by a failed resumption before the action is called.
        ResultKt.throwOnFailure(result);
        this.a.a(this.b.a, this.b.c, this.c, this.d);
        return Unit.INSTANCE;
    }
}

package com.taltator.flitrack.vts.fragments;

import c.b.t.g_2;

import d.y.c.b_2;

/**
 * Exposes a b_2 function through the g_2 interface by forwarding apply.
 */
final class FunctionAdapter implements g_2 {
    private final b_2 function;

    FunctionAdapter(b_2 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object arg0) {
        // The argument and result are passed through unchanged.
        return this.function.a(arg0);
    }
}

// Stand-in for the GrowingIO auto-track agent (com.growingio.android.sdk.agent.VdsAgent): the
// injected click hook stays in the code and does nothing here.
package com.growingio.android.sdk.agent;

import android.view.View;

public final class VdsAgent {
    private VdsAgent() {
    }

    public static void onClick(Object target, View view) {
    }
}

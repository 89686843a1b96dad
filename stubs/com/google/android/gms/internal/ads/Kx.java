// Stand-in for the Google Mobile Ads SDK's internal ad web view Kx: only the members the copied files call.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public interface Kx {
    ViewGroup.LayoutParams getLayoutParams();

    ViewParent getParent();

    Context Q();

    View l0();

    void g1(boolean flag);

    void T();
}

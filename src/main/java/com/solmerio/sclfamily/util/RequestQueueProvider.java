package com.solmerio.sclfamily.util;

import android.content.Context;

import com.android.b.a.l;
import com.android.b.m;
import com.solmerio.sclfamily.ssl.TrustedCertHurlStack;

public class RequestQueueProvider  extends l {

    /**
     * Each call makes a new queue over a TrustedCertHurlStack built from the given context.
     */
    public static m createRequestQueue(Context context) {
        TrustedCertHurlStack trustedCertHurlStack = new TrustedCertHurlStack(context);
        m queue =l.a(context, trustedCertHurlStack);
        return queue;
    }
}

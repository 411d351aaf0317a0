package com.solmerio.sclfamily.util;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.solmerio.sclfamily.ssl.TrustedCertHurlStack;

public class RequestQueueProvider  extends Volley {

    /**
     * Each call builds a new TrustedCertHurlStack and a new queue. Volley.newRequestQueue starts
     * the queue's worker threads, so repeated calls create more threads rather than reusing one
     * queue.
     */
    public static RequestQueue getRequestQueue(Context context) {
        TrustedCertHurlStack trustedCertHurlStack = new TrustedCertHurlStack(context);
        RequestQueue queue =Volley.newRequestQueue(context, trustedCertHurlStack);
        return queue;
    }
}

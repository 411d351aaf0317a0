// Part of the GoogleApiClient stand-in: names an API a client is built with.
package com.google.android.gms.common.api;

public class Api {
}

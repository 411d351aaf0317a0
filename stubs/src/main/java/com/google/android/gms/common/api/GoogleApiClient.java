// Stand-in for Google Play services' GoogleApiClient (not served with the rest of play-services here): a plain
// client that connects to nothing; the app uses it only for App Indexing, which has no visible effect.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

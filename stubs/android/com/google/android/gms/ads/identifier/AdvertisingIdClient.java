// Stand-in for Google Play services' advertising id, which is absent here: one random id for this
// process, as a phone keeps one id until the user resets it.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return ID;
        }
    }
}

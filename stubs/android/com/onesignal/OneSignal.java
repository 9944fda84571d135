// Stand-in for OneSignal push (3.x is not served): initialisation only, no push server.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static boolean sInitialized;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
            sInitialized = true;
        }
    }
}

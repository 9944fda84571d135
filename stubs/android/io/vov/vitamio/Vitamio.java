// Stand-in for Vitamio (a native media player, not rebuilt here): its library needs no
// initialisation, so it always reports initialised.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}

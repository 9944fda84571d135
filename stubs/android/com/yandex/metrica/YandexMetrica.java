// Stand-in for Yandex Metrica: the served mobmetricalib 3.8.0 has no initialize(Context, String).
// It keeps the key it was initialised with.
package com.yandex.metrica;

import android.content.Context;

public final class YandexMetrica {
    private static String sApiKey;

    public static void initialize(Context context, String apiKey) {
        sApiKey = apiKey;
    }
}

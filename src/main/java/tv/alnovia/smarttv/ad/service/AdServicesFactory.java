/*
 * Builds the immutable list of ad engine factories available on the running device, chosen by
 * Android API level.
 */
package tv.alnovia.smarttv.ad.service;

import android.os.Build;

import com.google.common.collect.ImmutableList;

import java.util.List;

import tv.alnovia.smarttv.ad.impl.AdServiceFactory;

/**
 * Creates ad services factories that supports ads on user's device.
 */
public class AdServicesFactory {
    public static List<AdServiceFactory> createServiceFactories() {
        ImmutableList.Builder<AdServiceFactory> services = ImmutableList.builder();
        // AdMob is added from API 9 (Gingerbread) and AdHub from API 10 (Gingerbread MR1). On API
        // 10 and above the list holds both, with AdMob first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            services.add(GoogleAdMob.createAdServiceFactory());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            services.add(SamsungAdHub.createAdServiceFactory());
        }
        return services.build();
    }
}

package tv.alnovia.smarttv.ad.impl;

import java.util.Set;

/**
 * Describes one ad engine: its name, the positions and types it can serve, and how to create it.
 */
public interface AdServiceFactory {
    String getName();

    Set<AdKey> getSupportedKeys();

    AdService createService();
}

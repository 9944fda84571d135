/*
 * Parses an option string into an enum constant by case-insensitive name; unmatched or null names
 * yield the default.
 */
package tv.alnovia.smarttv.ad.impl;

public class AdOptions {
    public static <E extends Enum<E>> E getEnumValue(Class<E> clazz, String name, E defaultValue) {
        for (E candidate : clazz.getEnumConstants()) {
            if (candidate.name().equalsIgnoreCase(name)) {
                return candidate;
            }
        }
        return defaultValue;
    }
}

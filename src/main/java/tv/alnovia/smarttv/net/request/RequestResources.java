/*
 * Holds the service base URL, which a system property can override; request paths are appended to
 * it directly.
 */
package tv.alnovia.smarttv.net.request;

public interface RequestResources {
    public static final String serviceUrl = System.getProperty("smarttv.serviceUrl", "http://xml.tvservice.example/android_v0316/");
}

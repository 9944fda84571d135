package tv.alnovia.smarttv.net.request;

public interface RequestResources {
    public static final String serviceUrl = "http://xml.tvservice.example/android_v0316/";
}

package tv.alnovia.smarttv.tv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UdpProxy {
    private static final String NEW_URL_PATTERN = "http://%s:%d/udp/%s";
    private static final Pattern OLD_URL_PATTERN = Pattern.compile("udp://@(\\d+\\.\\d+\\.\\d+\\.\\d+:\\d+)");

    public static String makeUdpProxyUrl(String streamUrl, String ip, int port) {
        final Matcher matcher = OLD_URL_PATTERN.matcher(streamUrl);
        return matcher.matches() ? String.format(NEW_URL_PATTERN, ip, port, matcher.group(1)) : streamUrl;
    }
}

package tv.alnovia.smarttv.tv;

import java.io.Serializable;

/**
 * One way to buy a package: its store product and the period it lasts.
 */
public class Purchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mId;
    private String mName;
    private Duration mDuration;
    private String mProductId;

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public Duration getDuration() {
        return mDuration;
    }

    public void setDuration(Duration duration) {
        mDuration = duration;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    /**
     * A period as the service names it: "day" or "month" and how many of them.
     */
    public static class Duration implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String mName;
        private final String mValue;

        public Duration(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }
}

package tv.alnovia.smarttv.framework;

/**
 * An event equal to any other event of its class, so only the latest one waits for a subscriber.
 */
public abstract class UniqueEvent extends Event {
    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}

package tv.alnovia.smarttv.framework;

/**
 * Base of every event posted on AppEventBus. Equality decides which waiting events are kept: of
 * equal events waiting for a subscriber, only the latest is delivered.
 */
public abstract class Event {
}

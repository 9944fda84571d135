/*
 * Carries no data; subscribers learn of a sync error from the event type alone.
 */
package tv.alnovia.smarttv.tv.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class SyncErrorEvent extends UniqueEvent {
}

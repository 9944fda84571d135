/*
 * Carries no data; any instance equals any other while queued.
 */
package tv.alnovia.smarttv.ad.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class AdReadyEvent extends UniqueEvent {
}

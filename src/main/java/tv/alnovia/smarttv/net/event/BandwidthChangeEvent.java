/*
 * Posted each time a bandwidth measurement ends, whether it succeeded or failed.
 */
package tv.alnovia.smarttv.net.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class BandwidthChangeEvent extends UniqueEvent {
}

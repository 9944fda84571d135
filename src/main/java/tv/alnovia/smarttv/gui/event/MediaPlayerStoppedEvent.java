/*
 * Carries nothing; all instances compare equal while waiting.
 */
package tv.alnovia.smarttv.gui.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class MediaPlayerStoppedEvent extends UniqueEvent {
}

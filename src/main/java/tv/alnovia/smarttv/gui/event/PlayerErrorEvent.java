/*
 * Empty event; being unique by class, only the latest one is queued.
 */
package tv.alnovia.smarttv.gui.event;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class PlayerErrorEvent extends UniqueEvent {
}

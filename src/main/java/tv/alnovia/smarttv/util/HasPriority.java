package tv.alnovia.smarttv.util;

/**
 * A dialog that Dialogs.showDialog ranks against the one already shown: higher wins.
 */
public interface HasPriority {
    int getPriority();
}

/*
 * Event carrying a list of packages; the list reference is stored and returned as given, so later
 * changes to it are seen through the event.
 */
package tv.alnovia.smarttv.tv.event;

import java.util.List;

import tv.alnovia.smarttv.framework.UniqueEvent;

public class PackageListChangeEvent extends UniqueEvent {
    private final List<tv.alnovia.smarttv.tv.Package> mPackagelist;

    public PackageListChangeEvent(List<tv.alnovia.smarttv.tv.Package> packagelist) {
        mPackagelist = packagelist;
    }

    public List<tv.alnovia.smarttv.tv.Package> getPackageList() {
        return mPackagelist;
    }
}

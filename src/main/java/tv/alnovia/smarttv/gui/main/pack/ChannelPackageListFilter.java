/*
 * Flattens packages into one mixed list: each package whose channels are all in channelList adds
 * its title String, then its channels renumbered from 1 in package order. A package is skipped
 * when all its channels are already listed, and a null input gives an empty list.
 */
package tv.alnovia.smarttv.gui.main.pack;

import java.util.ArrayList;
import java.util.List;

import tv.alnovia.smarttv.tv.Channel;

public class ChannelPackageListFilter {
    public List<Object> filter(List<Channel> channelList, List<tv.alnovia.smarttv.tv.Package> packageList) {
        List<Object> filteredList = new ArrayList<>();
        if (channelList != null && packageList != null) {
            for (tv.alnovia.smarttv.tv.Package pkg : packageList) {
                List<Channel> packageChannels = pkg.getTrackList();
                if (channelList.containsAll(packageChannels) && !filteredList.containsAll(packageChannels)) {
                    filteredList.add(pkg.getTitle());
                    for (int i = 0; i < packageChannels.size(); i++) {
                        // This changes the Channel objects themselves, so a channel shared by two
                        // emitted packages keeps the later number.
                        packageChannels.get(i).setNumber(i + 1);
                        filteredList.add(packageChannels.get(i));
                    }
                }
            }
        }
        return filteredList;
    }
}

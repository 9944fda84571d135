/*
 * Narrows a channel list to those channels that match the country and category filters taken from
 * Settings. A channel must be in a listed country and have at least one listed category, and an
 * empty filter list imposes no condition.
 */
package tv.alnovia.smarttv.gui.main;

import java.util.ArrayList;
import java.util.List;

import tv.alnovia.smarttv.Settings;
import tv.alnovia.smarttv.tv.Channel;

public class ChannelListFilter {
	private final Settings mSettings = Settings.getInstance();
	private final List<String> mFilterCountries = mSettings.getFilterCountries();
	private final List<String> mFilterCategories = mSettings.getFilterCategories();

	public List<Channel> filter(List<Channel> original) {
		if (mFilterCountries.isEmpty() && mFilterCategories.isEmpty()) {
			// With no filters the same list instance is returned, not a copy.
			return original;
		}

		List<Channel> filteredList = new ArrayList<Channel>();

		for (Channel iChannel : original) {
			if (isChannelFiltered(iChannel)) {
				filteredList.add(iChannel);
			}
		}

		return filteredList;
	}

	/**
	 * For example, with categories [News], a channel in [Sport, News] passes, while a channel with
	 * no categories fails.
	 */
	private boolean isChannelFiltered(Channel iChannel) {
		if (!mFilterCountries.isEmpty()) {
			if (!mFilterCountries.contains(iChannel.getCountryName())) {
				return false;
			}
		}

		if (!mFilterCategories.isEmpty()) {
			for (String iChannelCategory : iChannel.getCategories()) {
				if (mFilterCategories.contains(iChannelCategory)) {
					return true;
				}
			}

			return false;
		}

		return true;
	}
}

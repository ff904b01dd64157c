/*
 * Builds full info for a feature from the locally stored favorites, matched by the feature's id,
 * without contacting a server. The returned info holds only that feature, and the task is bound to
 * the activity's dispose helper.
 */
package com.zenvozo.kadastr.core.server.tasks;

import com.zenvozo.ade.core.task.Task;
import com.zenvozo.kadastr.core.models.identify.FullInfo;
import com.zenvozo.kadastr.core.models.identify.compounds.Feature;
import com.zenvozo.kadastr.core.utils.FavoritesParser;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

public abstract class LoadLocalFullInfoTask extends Task<Void, Void, FullInfo> {

	private final Feature feature;

	public LoadLocalFullInfoTask(MainActivity activity, Feature feature) {
		super(activity.getDisposeHelper());
		this.feature = feature;
	}

	@Override
	protected FullInfo onBackground(Void... params) throws InterruptedException {
		FullInfo info = new FullInfo();
		Feature localFeature = FavoritesParser.createFeatureFromFavorite(feature.getId());
		info.setFeature(localFeature);
		return info;
	}
}

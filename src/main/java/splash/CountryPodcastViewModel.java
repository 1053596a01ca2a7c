/*
 * Exposes the country podcast list by reading it from the PodcastManager singleton on each call,
 * with no caching here.
 */
package splash;

import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.PodcastHead;

import java.util.List;

public final class CountryPodcastViewModel extends BaseViewModel {
  public final List<PodcastHead> getCountryPodcasts() {
    return PodcastManager.getInstance().getCountryPodcasts();
  }
}

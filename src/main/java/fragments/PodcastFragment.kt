/*
 * Shows the country podcasts in a three-column grid and opens a podcast's detail screen on a tap.
 * The view model comes from the activity's ViewModelProvider, so this fragment shares one
 * CountryPodcastViewModel with the activity's other users. countryPodcasts is handed to the
 * adapter as it stands when the view is created.
 */
package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.SelectableAdapter
import com.telvatro.radiolite.R
import com.telvatro.radiolite.activities.PodcastDetailActivity
import com.telvatro.radiolite.models.PodcastHead
import splash.CountryPodcastViewModel

class PodcastFragment : Fragment() {

	private lateinit var viewModel: CountryPodcastViewModel

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_simple_podcasts, container, false)
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)

		// Must be set before setUpMainLanguagePodcasts, which reads countryPodcasts from it.
		viewModel = ViewModelProvider(requireActivity()).get(CountryPodcastViewModel::class.java)

		setUpMainLanguagePodcasts()
	}

	private fun setUpMainLanguagePodcasts() {
		// requireView succeeds here because this runs from onViewCreated, after the view exists.
		val recyclerView = requireView().findViewById<RecyclerView>(R.id.simple_podcasts_rv_main)
		recyclerView.setHasFixedSize(true)
		// Three columns per row.
		recyclerView.layoutManager = GridLayoutManager(context, 3)

		// The list does not take part in nested scrolling, so a scrolling parent does not
		// coordinate with it.
		ViewCompat.setNestedScrollingEnabled(recyclerView, false)

		recyclerView.adapter = SelectableAdapter(context, viewModel.countryPodcasts) { selectable ->
			val podcast = selectable as PodcastHead
			// The podcast's code is passed alongside the podcast itself.
			PodcastDetailActivity.start(context, podcast, podcast.code)
		}
	}
}

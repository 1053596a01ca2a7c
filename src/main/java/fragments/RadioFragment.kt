package fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.SelectableListAdapter
import app.ui.SecondaryTabView
import app.ui2.CountryRegionCityDialog
import com.radioindonesia.radiojakarta.radioonlineindonesia.R
import com.telvatro.radiolite.activities.PlayerBaseActivity
import com.telvatro.radiolite.models.Station
import splash.CategoryViewModel

/**
 * The radio tab: the search / favourites / recently played buttons and the region chip on top,
 * then the stations of the chosen region.
 */
class RadioFragment : Fragment() {

	private lateinit var viewModel: CategoryViewModel
	private lateinit var tabView: SecondaryTabView
	private lateinit var adapter: SelectableListAdapter

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_radio, container, false)
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)

		// Shared with CountryRegionCityDialog, whose choice is published through it.
		viewModel = ViewModelProvider(requireActivity()).get(CategoryViewModel::class.java)

		tabView = SecondaryTabView(requireContext()) {
			CountryRegionCityDialog().show(parentFragmentManager, CountryRegionCityDialog::class.java.simpleName)
		}
		adapter = SelectableListAdapter(context) { station ->
			(requireActivity() as PlayerBaseActivity).playItem(station as Station)
		}

		val recyclerView = view.findViewById<RecyclerView>(R.id.radio_rv)
		// Three stations per row under the header row, which takes the whole width.
		val layoutManager = GridLayoutManager(context, 3)
		layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int) = if (position == 0) 3 else 1
		}
		recyclerView.layoutManager = layoutManager
		recyclerView.adapter = adapter

		viewModel.liveData.observe(viewLifecycleOwner) { value ->
			val (title, stations) = value as Pair<*, *>
			tabView.setTitle(title as String)
			adapter.setItems(listOf(tabView) + (stations as List<*>))
		}
		viewModel.restoreState(requireContext())
	}
}

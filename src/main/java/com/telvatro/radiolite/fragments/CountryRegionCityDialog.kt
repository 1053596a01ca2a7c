/*
 * Shows a two-level picker: the top list offers "All" plus every parent category in the view
 * model's category tree, and choosing a parent opens that parent's children, again headed by
 * "All". The field regionState records which level is on screen: null means the top level,
 * otherwise it holds the chosen parent. At the second level, both the header button and the Back
 * key return to the top level; only at the top level does the button dismiss the dialog. Choosing
 * an entry at either level saves the resulting category through the view model, logs it to
 * analytics and closes the dialog.
 */
package com.telvatro.radiolite.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvatro.radiolite.R
import com.telvatro.radiolite.adapters.CountryRegionAdapter
import com.telvatro.radiolite.models.Category
import app.helpers.AnalyticsEvents
import splash.CategoryViewModel

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class CountryRegionCityDialog : DialogFragment(), CountryRegionAdapter.Listener {

	private lateinit var imageButton: ImageButton
	private lateinit var textView: TextView
	private lateinit var adapter: CountryRegionAdapter
	private lateinit var viewModel: CategoryViewModel
	/**
	 * Maps each parent category to its children. It is read once from the activity-scoped view
	 * model, so later changes to the tree are not seen here.
	 */
	private lateinit var regionMap: Map<Category, List<Category>>
	/**
	 * The button, the Back key and categorySelected all branch on this, so it must change together
	 * with the list shown.
	 */
	private var regionState: Category? = null
	/**
	 * One instance is put at the head of every list, and categorySelected recognises it by
	 * comparing with this field. It is lazy because getString needs an attached context.
	 */
	private val allCategory: Category by lazy {
		val category = Category()
		category.display = getString(R.string.all)
		category
	}

	override fun onCreate(
		savedInstanceState: Bundle?
	) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, 0)
	}

	override fun onStart() {
		super.onStart()
		// Fills the width but wraps the content height.
		dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.dialog_country_region_city, container, false)
	}

	override fun onActivityCreated(
		savedInstanceState: Bundle?
	) {
		super.onActivityCreated(savedInstanceState)

		textView = requireView().findViewById(R.id.country_region_city_tv)
		imageButton = requireView().findViewById(R.id.country_region_city_button)
		// Acts as close at the top level and as back at the second level, matching the icon that
		// showInitialState or categorySelected sets.
		imageButton.setOnClickListener {
			if (regionState == null) {
				dismiss()
			} else {
				showInitialState()
			}
		}

		viewModel = ViewModelProvider(requireActivity()).get(CategoryViewModel::class.java)
		regionMap = viewModel.categoryTree as Map<Category, List<Category>>

		val recyclerView = requireView().findViewById<RecyclerView>(R.id.country_region_city_rv)
		recyclerView.setHasFixedSize(true)
		recyclerView.layoutManager = LinearLayoutManager(context)

		adapter = CountryRegionAdapter(this)
		recyclerView.adapter = adapter
		// This must come after the adapter, imageButton and textView are assigned, because it uses
		// all three.
		showInitialState()

		// Returning true consumes Back so the dialog stays open at the top level. Returning false
		// at the top level lets Back reach the default handling.
		requireDialog().setOnKeyListener { _, keyCode, _ ->
			when (keyCode) {
				KeyEvent.KEYCODE_BACK -> {
					when (regionState) {
						null -> false
						else -> {
							showInitialState()
							true
						}
					}
				}

				else -> false
			}
		}
	}

	/**
	 * Builds a new list each time with allCategory at index 0, so a parent with 3 children gives 4
	 * rows. regionState is set before the refresh so the next tap is read at the new level.
	 */
	private fun notifyDataSetChanged(
		list: List<Category>,
		regionState: Category?
	) {
		this.regionState = regionState
		val categories = mutableListOf<Category>()
		categories.add(0, allCategory)
		categories.addAll(list)
		adapter.notifyDataSetChanged(categories)
	}

	private fun showInitialState() {
		imageButton.setImageResource(R.drawable.ic_close_notification_white)
		textView.text = getString(R.string.select_your_region_country)
		notifyDataSetChanged(regionMap.keys.toMutableList(), null)
	}

	/**
	 * At the top level, "All" saves null and closes, and any parent opens its children. At the
	 * second level, "All" saves the parent itself and a child saves that child, then the dialog
	 * closes.
	 */
	override fun categorySelected(
		category: Category
	) {
		when (regionState) {
			null -> {
				if (category == allCategory) {
					AnalyticsEvents.logAirStateSelection(context, category.display)
					viewModel.saveState(requireContext(), null)
					dismiss()
				} else {
					imageButton.setImageResource(R.drawable.ic_arrow_back_white)
					textView.text = category.display
					// The tapped entry came from regionMap.keys through showInitialState, so the
					// lookup finds a list.
					notifyDataSetChanged(regionMap[category]!!, category)
				}
			}

			else -> {
				if (category == allCategory) {
					AnalyticsEvents.logAirStateSelection(context, regionState!!.display)
					viewModel.saveState(requireContext(), regionState)
				} else {
					AnalyticsEvents.logAirStateSelection(context, category.display)
					viewModel.saveState(requireContext(), category)
				}
				dismiss()
			}
		}
	}
}

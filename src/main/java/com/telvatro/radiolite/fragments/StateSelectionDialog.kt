/*
 * Shows a full-screen list of AIR states taken from the activity-scoped AIRRadiosViewModel,
 * passing the saved selection from PreferenceHelper to the adapter. With no saved selection, the
 * dialog cannot be cancelled, so a state has to be picked. Tapping the saved state, matched by
 * name, just closes. Any other state is logged, stored as JSON under "STATE_SELECTED", passed to
 * the view model, and then the dialog closes.
 */
package com.telvatro.radiolite.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvatro.radiolite.R
import com.telvatro.radiolite.adapters.StateSelectionAdapter
import com.telvatro.radiolite.managers.PreferenceHelper
import com.telvatro.radiolite.models.Category
import app.helpers.AnalyticsEvents
import com.telvatro.radiolite.viewmodel.AIRRadiosViewModel
import com.google.gson.Gson

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class StateSelectionDialog : DialogFragment(), StateSelectionAdapter.Listener {

	private var selectedCat: Category? = null
	private lateinit var viewModel: AIRRadiosViewModel

	override fun onCreate(
		savedInstanceState: Bundle?
	) {
		super.onCreate(savedInstanceState)

		setStyle(STYLE_NO_TITLE, 0)
	}

	override fun onCreateDialog(
		savedInstanceState: Bundle?
	): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)
		// Ignores taps outside the dialog. Back is controlled separately in onViewCreated.
		dialog.setCanceledOnTouchOutside(false)
		return dialog
	}

	override fun onStart() {
		super.onStart()
		dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.dialog_state_selection, container, false)
	}

	override fun onViewCreated(
		view: View,
		savedInstanceState: Bundle?
	) {
		super.onViewCreated(view, savedInstanceState)

		viewModel = ViewModelProvider(requireActivity()).get(AIRRadiosViewModel::class.java)

		// This value drives both the adapter's selection and whether the dialog can be cancelled
		// below.
		selectedCat = PreferenceHelper.getSelectedCategory(context)

		if (selectedCat == null)
			// Blocks both Back and outside taps, so the dialog can only be left by choosing a
			// state.
			isCancelable = false

		val recyclerView = view.findViewById<RecyclerView>(R.id.state_language_selection_rv)
		recyclerView.setHasFixedSize(true)
		recyclerView.layoutManager = LinearLayoutManager(context)

		val states = viewModel.getAIRStates()
		// This is the same adapter LanguageSelectionDialog uses, given the states list and the
		// saved choice.
		recyclerView.adapter = StateSelectionAdapter(states, selectedCat, this)
	}

	override fun categorySelected(
		category: Category
	) {
		// Compares by name, since the saved object and the tapped row are different instances.
		if (selectedCat != null && selectedCat!!.name == category.name) {
			dismiss()
			return
		}

		AnalyticsEvents.logAirStateSelection(context, category.display)
		// Stored before the view model is told of the change.
		PreferenceHelper.putStringPref(context, "STATE_SELECTED", Gson().toJson(category))
		viewModel.onStateSelected(category)
		dismiss()
	}
}

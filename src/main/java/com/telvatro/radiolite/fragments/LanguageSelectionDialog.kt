/*
 * Shows a full-screen list of podcast languages from PodcastManager, passing the stored choice to
 * the adapter. The stored choice is read as JSON from the "LANGUAGE_SELECTED" preference. Tapping
 * the same language, matched by name, just closes the dialog. Tapping another one logs an
 * analytics event, writes it back to that preference, tells the activity-scoped
 * AIRPodcastViewModel and closes.
 */
package com.telvatro.radiolite.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telvatro.radiolite.R
import com.telvatro.radiolite.adapters.StateSelectionAdapter
import com.telvatro.radiolite.managers.PodcastManager
import com.telvatro.radiolite.managers.PreferenceHelper
import com.telvatro.radiolite.models.Category
import app.helpers.AnalyticsEvents
import com.telvatro.radiolite.viewmodel.AIRPodcastViewModel
import com.google.gson.Gson

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class LanguageSelectionDialog : DialogFragment(), StateSelectionAdapter.Listener {

	/**
	 * Decoded once in onViewCreated and used only for the same-choice check in categorySelected.
	 */
	private var selectedCat: Category? = null
	private lateinit var viewModel: AIRPodcastViewModel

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
		// Only touches outside are ignored. Back still cancels, because isCancelable is left
		// unchanged.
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

		// Scoped to the activity, so the chosen language reaches other fragments that get this
		// view model from the same activity.
		viewModel = ViewModelProvider(requireActivity()).get(AIRPodcastViewModel::class.java)

		// The layout is shared with StateSelectionDialog, so the title is set here.
		view.findViewById<TextView>(R.id.state_language_selection_tv).setText(R.string.select_podcast_language)

		// Gson yields null for a missing or blank preference value
		val selectedCatString = PreferenceHelper.getStringPref(context, "LANGUAGE_SELECTED")
		// This reads the same key that categorySelected writes with Gson.toJson, so the two must
		// stay in the same format.
		selectedCat = Gson().fromJson(selectedCatString, Category::class.java)

		val recyclerView = view.findViewById<RecyclerView>(R.id.state_language_selection_rv)
		recyclerView.setHasFixedSize(true)
		recyclerView.layoutManager = LinearLayoutManager(context)

		val languages = PodcastManager.getInstance().categories
		recyclerView.adapter = StateSelectionAdapter(languages, selectedCat, this)
	}

	override fun categorySelected(
		category: Category
	) {
		// Compares by name because the stored object is a separately decoded copy, not the
		// adapter's instance.
		if (selectedCat != null && selectedCat!!.name == category.name) {
			dismiss()
			return
		}

		AnalyticsEvents.logEvent(context, "air_language_selected")
		// Stored before the view model is told, so anything that reads the preference in response
		// already sees the new value.
		PreferenceHelper.putStringPref(context, "LANGUAGE_SELECTED", Gson().toJson(category))
		viewModel.onLanguageSelected(category)
		dismiss()
	}
}

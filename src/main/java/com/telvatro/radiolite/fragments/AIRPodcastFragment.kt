/*
 * Shows a three-column grid of PodcastHead items for a chosen language and opens a detail screen
 * for a tapped item. The view model is obtained from the activity, so any other code asking that
 * activity's ViewModelProvider for AIRPodcastViewModel sees the same state. Each podcastList
 * emission flashes the language card, writes the selected language name, and replaces the grid
 * adapter. On the first onResume the fragment shows LanguageSelectionDialog when no language is
 * stored. Otherwise it passes the stored language to the view model.
 */
package com.telvatro.radiolite.fragments

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvatro.radiolite.R
import com.telvatro.radiolite.activities.PodcastDetailActivity
import app.adapter.SelectableAdapter
import com.telvatro.radiolite.models.PodcastHead
import com.telvatro.radiolite.models.Selectable
import app.helpers.AnalyticsEvents
import com.telvatro.radiolite.viewmodel.AIRPodcastViewModel

class AIRPodcastFragment : Fragment(), SelectableAdapter.OnSelectableClickListener {

    private lateinit var viewModel: AIRPodcastViewModel
    /**
     * Turns true on the first onResume, so the prompt runs once per fragment instance.
     */
    private var hasResumed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_air_podcast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(AIRPodcastViewModel::class.java)
        // The observer runs only while the view lifecycle is at least started, which is after
        // onViewCreated has assigned recyclerView below, so handlePodcastList can use it.
        viewModel.podcastList.observe(viewLifecycleOwner) { list ->
            languageSelected()

            val tvStateName = view.findViewById<TextView>(R.id.podcast_tv_state)
            tvStateName.text = viewModel.selectedLanguage

            handlePodcastList(list)
        }

        // Tapping the language row logs an analytics event and opens the language dialog again.
        view.findViewById<RelativeLayout>(R.id.podcast_rl_edit_state).setOnClickListener {
            AnalyticsEvents.logEvent(context, "air_language_selected")
            LanguageSelectionDialog().show(parentFragmentManager, "LanguageSelectionDialog")
        }

        recyclerView = view.findViewById(R.id.podcast_rv_air)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
    }

    override fun onResume() {
        super.onResume()
        // The flag lives on the instance, so coming back to this fragment or recreating its view
        // does not prompt again; only a new fragment instance does.
        if (!hasResumed) {
            hasResumed = true
            val languageAlreadySelected = viewModel.getLanguageAlreadySelected(requireContext())
            if (languageAlreadySelected == null) {
                LanguageSelectionDialog().show(parentFragmentManager, "LanguageSelectionDialog")
            }
            else {
                viewModel.onLanguageSelected(languageAlreadySelected)
            }
        }
    }

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView

    private fun handlePodcastList(podcastList: List<PodcastHead>) {
        // Builds a new adapter on every emission rather than updating the existing one.
        recyclerView.adapter = SelectableAdapter(context, podcastList, this)
    }

    override fun onSelected(selectable: Selectable?) {
        // The detail key is the podcast code followed by the current category name; a null or
        // non-PodcastHead selectable, or a null category, throws here.
        PodcastDetailActivity.start(context, selectable as PodcastHead, selectable!!.code + viewModel.getCategory()!!.name)
    }

    private fun languageSelected() {
        val card = requireView().findViewById<CardView>(R.id.air_podcast_cv_language)

        val colorFrom = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        val colorTo = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        // ArgbEvaluator blends each color channel separately, so the card fades from the dark
        // primary color to the accent over one second and then stays at the accent.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.duration = 1000 // milliseconds
        colorAnimation.addUpdateListener { animator -> card.setCardBackgroundColor(animator.animatedValue as Int) }
        colorAnimation.start()
    }
}

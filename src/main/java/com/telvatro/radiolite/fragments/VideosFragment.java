/*
 * Shows a list of news video sources with a spinning refresh indicator while they load. A
 * StatusViewModel publishes a boolean through LiveData: true builds a YouTubeListAdapter from the
 * sources held by NewsManager, and false shows a retry button and text. A load starts on the first
 * resume and on each retry tap. Tapping a list item logs the source and opens
 * YouTubePlayerActivity for it.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import base.BaseActivity;
import com.telvatro.radiolite.activities.YouTubePlayerActivity;
import com.telvatro.radiolite.adapters.YouTubeListAdapter;
import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.models.NewsSource;
import app.helpers.AnalyticsEvents;
import splash.StatusViewModel;

import java.util.List;

public class VideosFragment extends Fragment implements YouTubeListAdapter.Listener {

    private ImageView mRefreshImage;
    private Button mRefreshButton;
    private TextView mRefreshTV;
    private View mRefreshView;
    private RecyclerView mRecyclerView;
    /**
     * False on each new fragment instance, so the automatic load runs on the first resume rather
     * than on every resume.
     */
    private boolean mVideosLoaded;
    private StatusViewModel mViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewModel is scoped to this fragment, not the activity.
        mViewModel = new ViewModelProvider(this).get(StatusViewModel.class);

        // Observed with the view lifecycle owner, so the observer goes away when the view is
        // destroyed and cannot touch stale views.
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), success -> {
            if (success) {
                handleSuccess();
            } else {
                handleFailure();
            }
        });

        setUpViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mVideosLoaded) {
            mVideosLoaded = true;
            showAnimationLoading();
            mViewModel.refresh();
        }

        // About a 30% chance on each resume to ask the host for the rating dialog; the cast
        // requires the host to be a BaseActivity.
        if (Math.random() > 0.7) {
            ((BaseActivity) getActivity()).showRatingDialog();
        }
    }

    private void setUpViews() {
        mRefreshView = getView().findViewById(R.id.videos_refresh_ll_main);
        mRefreshImage = getView().findViewById(R.id.videos_refresh_image);
        mRefreshButton = getView().findViewById(R.id.videos_refresh_button);
        mRefreshTV = getView().findViewById(R.id.videos_refresh_tv);
        // A retry shows the spinner again before asking the ViewModel to refresh.
        mRefreshButton.setOnClickListener(view -> {
            showAnimationLoading();
            mViewModel.refresh();
        });

        mRecyclerView = getView().findViewById(R.id.videos_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
    }

    private void showAnimationLoading() {
        mRefreshView.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.GONE);
        mRefreshTV.setVisibility(View.GONE);

        // Spins the image around its own centre at one full turn per 700 ms, repeating until it is
        // cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(700);
        mRefreshImage.setVisibility(View.VISIBLE);
        mRefreshImage.startAnimation(rotateAnimation);
    }

    private void handleSuccess() {
        // Clearing the animation stops the spin; here the whole refresh panel is then hidden.
        mRefreshImage.setAnimation(null);
        mRefreshView.setVisibility(View.GONE);

        // The LiveData carries only a flag; the list itself is read from the NewsManager singleton
        // at this point.
        List<NewsSource> newsVideoSource = NewsManager.getInstance().getSources();
        YouTubeListAdapter adapter = new YouTubeListAdapter(getContext(), newsVideoSource, this, false);
        mRecyclerView.setAdapter(adapter);
    }

    private void handleFailure() {
        AnalyticsEvents.logEvent(getContext(), "news_load_failure");

        mRefreshImage.setAnimation(null);
        // Unlike the success path, the refresh panel stays visible so that the retry button and
        // text replace the spinner.
        mRefreshImage.setVisibility(View.GONE);
        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewsSourceItemSelected(NewsSource source) {
        // Logs the source name before opening the player for it.
        AnalyticsEvents.logNewsSource(getContext(), source.getName());
        YouTubePlayerActivity.start(getContext(), source);
    }
}

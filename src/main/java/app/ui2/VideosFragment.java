/*
 * Video source list screen that runs a load through a fragment-scoped StatusViewModel and reacts
 * to its Boolean LiveData. True builds a NewsSourceAdapter from NewsManager's current sources;
 * false shows a refresh button and message. showLoading, showVideos and showError switch between a
 * spinning image, the error controls and the list. Both the first resume and the refresh button
 * start a load. A tap on a source logs it and opens YouTubePlayerActivity.
 */
package app.ui2;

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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NewsSourceAdapter;
import app.helpers.AnalyticsEvents;
import splash.StatusViewModel;

import com.telvatro.radiolite.activities.PlayerBaseActivity;
import com.telvatro.radiolite.activities.YouTubePlayerActivity;
import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.models.NewsSource;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.List;

public class VideosFragment extends Fragment implements NewsSourceAdapter.OnSourceClickListener {
    private StatusViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * Set on the first resume only, so returning to this fragment instance does not reload; later
     * loads come from the refresh button.
     */
    private boolean loaded;
    private View loadingView;
    private ImageView refreshImage;
    private Button refreshButton;
    private TextView refreshText;

    private void showError() {
        AnalyticsEvents.logEvent(getContext(), "news_load_failure");
        // Stops the spinner but keeps the loading container visible, since the refresh button and
        // text sit inside it.
        refreshImage.setAnimation(null);
        refreshImage.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.VISIBLE);
    }

    private void showVideos() {
        refreshImage.setAnimation(null);
        // Hides the whole container, spinner and error controls included, so the list shows.
        loadingView.setVisibility(View.GONE);
        List sources = NewsManager.getInstance().getSources();
        // A new adapter is made on each successful load, reading whatever sources NewsManager
        // holds at that moment.
        NewsSourceAdapter adapter = new NewsSourceAdapter(getContext(), sources, this, false);
        recyclerView.setAdapter(adapter);
    }

    private void onLoadResult(Boolean result) {
        if (result) {
            showVideos();
        } else {
            showError();
        }
    }

    private void onRefreshClick(View v) {
        showLoading();
        viewModel.refresh();
    }

    private void initViews() {
        loadingView = getView().findViewById(R.id.videos_refresh_ll_main);
        refreshImage = (ImageView) getView().findViewById(R.id.videos_refresh_image);
        refreshButton = (Button) getView().findViewById(R.id.videos_refresh_button);
        refreshText = (TextView) getView().findViewById(R.id.videos_refresh_tv);
        refreshButton.setOnClickListener(view -> onRefreshClick(view));
        recyclerView = (RecyclerView) getView().findViewById(R.id.videos_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        // Type 1 is Animation.RELATIVE_TO_SELF, so 0.5f, 0.5f pivots at the image's centre. Repeat
        // -1 is INFINITE: one full turn every 700 ms at constant speed.
        Animation rotate = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(-1);
        rotate.setDuration(700L);
        refreshImage.setVisibility(View.VISIBLE);
        refreshImage.startAnimation(rotate);
    }

    @Override
    public void onSourceClick(NewsSource newsSource) {
        AnalyticsEvents.logNewsSource(getContext(), newsSource.getName());
        YouTubePlayerActivity.start(getContext(), newsSource);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
        }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            showLoading();
            viewModel.refresh();
        }
        // Independent of loading: on each resume there is roughly a 30% chance that the host
        // activity is asked to show the rating dialog. The cast requires the host to be a
        // PlayerBaseActivity.
        if (Math.random() > 0.7d) {
            ((PlayerBaseActivity) getActivity()).showRatingDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the fragment, not the activity.
        viewModel = new ViewModelProvider(this).get(StatusViewModel.class);
        // Bound to the view lifecycle, so callbacks stop when the view is destroyed. They arrive
        // only once the view is started, after initViews below has assigned the views they touch.
        viewModel.getLiveData().observe(getViewLifecycleOwner(), result -> onLoadResult((Boolean) result));
        initViews();
    }
}

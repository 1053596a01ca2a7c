package com.telvatro.radiolite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;

import app.helpers.CallbackStubs;
import splash.SplashViewModel;

import com.telvatro.radiolite.managers.PlaybackController;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

/**
 * The launcher: loads the remote settings and the catalogues, then opens Home. A failed load
 * shows a retry button.
 */
public class SplashScreenActivity extends AppCompatActivity {

    private SplashViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Counts this app open for the rate-us prompt.
        PlaybackController.getInstance().migrateRatingPrefs(this);
        MobileAds.initialize(this, CallbackStubs::handle);

        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        viewModel.getSuccessLiveData().observe(this, success -> openHome());
        viewModel.getFailureLiveData().observe(this, failure -> showFailure());
        findViewById(R.id.splash_button_retry).setOnClickListener(v -> loadConfigs());
        loadConfigs();
    }

    private void loadConfigs() {
        findViewById(R.id.splash_ll_failure).setVisibility(View.GONE);
        findViewById(R.id.splash_pb).setVisibility(View.VISIBLE);
        viewModel.fetchConfigs(this);
    }

    private void showFailure() {
        findViewById(R.id.splash_pb).setVisibility(View.GONE);
        findViewById(R.id.splash_ll_failure).setVisibility(View.VISIBLE);
    }

    private void openHome() {
        // A new session starts here, so the base screens don't send the user back to this one.
        PlaybackController.getInstance().resetPromptTimer();
        boolean autoStart = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_auto_start_player), false);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("should_auto_start", autoStart);
        startActivity(intent);
        finish();
    }
}

package com.telvatro.radiolite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.fragments.RateUsPrimaryDialog;
import com.telvatro.radiolite.fragments.RateUsSecondaryDialog;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.util.AnalyticsLogger;
import com.telvatro.radiolite.util.LogUtil;

public abstract class SimpleBaseActivity extends AppCompatActivity {

    private static final String TAG = "SimpleBaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!StationManager.getInstance().isInitialized()){
            navigateToSplashScreen();
            Runtime.getRuntime().exit(0);
        }
    }

    @Override
    protected void onStart() {
        if(StationManager.getInstance().isSessionTimedOut()) {
            LogUtil.d(TAG, "session timed out");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showRateUsDialog() {
        StationManager.Rating rating = StationManager.getInstance().isShowRateUs(this);
        switch (rating) {
            case RATE_NEW:
                AnalyticsLogger.logEventRateUsView(this,true);
                DialogFragment dialogFragment = new RateUsPrimaryDialog();
                dialogFragment.show(getSupportFragmentManager(), "RateUsPrimaryDialog");
                break;

            case RATE_AGAIN:
                AnalyticsLogger.logEventRateUsView(this,false);
                DialogFragment dialogFragment2 = new RateUsSecondaryDialog();
                dialogFragment2.show(getSupportFragmentManager(), "RateUsSecondaryDialog");
                break;
        }
    }

    private void navigateToSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

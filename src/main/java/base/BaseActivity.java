/*
 * Common base for the app's activities. On creation it sends the user to the splash screen and
 * ends the process when PlaybackController is not ready to play. On each start it restarts the
 * task at the splash screen when isTimeToPrompt reports a timed-out session. It also maps the
 * toolbar's up button to back, and picks a rate-us dialog from PlaybackController's RateUsState.
 */
package base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.helpers.AnalyticsEvents;
import app.ui2.RateUsPrimaryDialog;
import app.ui2.RateUsSecondaryDialog;

import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.util.LogUtil;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!PlaybackController.getInstance().isReadyToPlay()){
            navigateToSplashScreen();
            // exit(0) ends the whole process right after the splash intent is sent, so no subclass
            // onCreate code after super.onCreate runs.
            Runtime.getRuntime().exit(0);
        }
    }

    @Override
    protected void onStart() {
        if(PlaybackController.getInstance().isTimeToPrompt()) {
            LogUtil.d(TAG, "session timed out");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the splash
            // screen is left as its only one.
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

    public void showRatingDialog() {
        PlaybackController.RateUsState rating = PlaybackController.getInstance().getRateUsState(this);
        // Any other state shows no dialog.
        switch (rating) {
            case RATE_NEW:
                AnalyticsEvents.logRateUsView(this,true);
                new RateUsPrimaryDialog().show(getSupportFragmentManager(), "RateUsPrimaryDialog");
                break;

            case RATE_AGAIN:
                AnalyticsEvents.logRateUsView(this,false);
                new RateUsSecondaryDialog().show(getSupportFragmentManager(), "RateUsSecondaryDialog");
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

/*
 * Builds and launches Intents that leave or restart the app's screens: opening a store listing,
 * restarting at the splash screen, and composing a feedback email. Each method is static and
 * stateless, and openStoreListing hands URI building to buildViewIntent.
 */
package app.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public abstract class AppIntents {
    /**
     * Does nothing for a null or empty package name. It first tries the market: scheme, and if no
     * installed activity handles it, it retries with the web listing URL.
     */
    public static void openStoreListing(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            context.startActivity(buildViewIntent("market://details?id", packageName));
        } catch (ActivityNotFoundException ignored) {
            context.startActivity(buildViewIntent("https://play.google.com/store/apps/details?id", packageName));
        }
    }

    private static Intent buildViewIntent(String scheme, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s=%s", scheme, packageName)));
        // Opens the listing as a separate document task that is kept out of history, so returning
        // from the store does not leave it stacked over the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    public static void openSplashScreen(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the existing task, so the splash
        // screen becomes the only one and the app restarts its start-up flow.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void sendFeedbackEmail(Context context, String subject, String extraText) {
        // The mailto: selector limits resolution to email apps, while the ACTION_SEND intent
        // carries the recipient, subject and body extras.
        Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
        emailSelectorIntent.setData(Uri.parse("mailto:"));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, extraText);

        emailIntent.setSelector(emailSelectorIntent);

        Intent chooser = Intent.createChooser(emailIntent, context.getString(R.string.send_via));
        // If nothing can resolve the chooser, the method returns without any error or feedback to
        // the user.
        if (chooser.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(chooser);
        }
    }

}

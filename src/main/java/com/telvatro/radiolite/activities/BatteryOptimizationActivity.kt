/*
 * Shows a help page about battery optimization, built from an HTML asset with the app's name put
 * in place of "Convoy". On Android 6.0 or later, while the system still optimizes this app, it
 * also reveals a button that opens the system's battery optimization settings.
 */
package com.telvatro.radiolite.activities

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.radioindonesia.radiojakarta.radioonlineindonesia.R
import base.BaseActivity
import java.io.BufferedReader
import java.io.InputStreamReader

class BatteryOptimizationActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_battery_optimization)

    supportActionBar!!.run {
      title = getString(R.string.turn_off_battery_opti)
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
    }

    // The button is touched only when both checks pass; otherwise it keeps whatever visibility the
    // layout gives it.
    if (isBatteryOptimized(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      findViewById<Button>(R.id.battery_button).apply {
        visibility = View.VISIBLE
        setOnClickListener { openBatteryOptimizationSettings(this@BatteryOptimizationActivity, it) }
      }

    val inputStream = assets.open("battery.html")
    // lineSequence strips line endings, so each line gets "\n" appended again to keep the page
    // text intact.
    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
    val stringBuilder = StringBuffer()

    bufferedReader.lineSequence().forEach {
                        stringBuilder.append(it)
                        stringBuilder.append("\n")
                    }
    bufferedReader.close()

    val webView = findViewById<WebView>(R.id.battery_web_view)
    // Every occurrence of "Convoy" in the asset is replaced, not only the first.
    val html = stringBuilder.toString().replace("Convoy", getString(R.string.app_name))
    // With a null base URL, the page has no origin to resolve relative links or resources against.
    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
  }

  private fun isBatteryOptimized(context: Context): Boolean {
    val powerManager =
            context.getSystemService(Context.POWER_SERVICE) as PowerManager
    val packageName = context.packageName
    // Below API 23 there is no per-app exemption to query, so the app counts as not optimized.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      !powerManager.isIgnoringBatteryOptimizations(
              packageName
      ) // return true for the 'OPTIMIZED' system default state.
    } else {
      false
    }
  }

  private fun openBatteryOptimizationSettings(activity: BatteryOptimizationActivity, button: View) {
    // Opens the system-wide list of apps rather than a prompt for this app alone.
    activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
  }
}

/*
 * Holds an advertising screen until two conditions are met: the restaurant data requested in
 * onStart has arrived, and a fixed 2-second delay has passed. Each event sets its own flag in
 * status and calls checkStatus. checkStatus opens MainActivity and finishes this screen only once
 * both flags are true. If the delay ends first, a progress view appears and, on the app's first
 * load, a dialog offers to request fine location permission. Tapping the image opens the
 * advertiser's web page.
 */
package com.melvarix.golosario

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import unnamed.L

class AdvActivity : AppCompatActivity() {

    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Runs the 2-second timer on the main thread; onStop clears any pending post.
     */
    private val handler = Handler()
    private var dialog: AlertDialog? = null

    // [0] = data loaded, [1] = minimum display time elapsed
    private val status = arrayOf(false, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adv)

        findViewById<ImageView>(R.id.adv_img).setOnClickListener{
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://www.advertiser.example")
            startActivity(i)
        }
    }

    override fun onStart() {
        L.d("AdvActivity onStart")
        super.onStart()
        // The callback marks the data as loaded and records in the default shared preferences that
        // the first load has happened. It then re-evaluates whether to leave this screen.
        MyApp.instance.data.retrieveRistoranti {
            L.d("AdvActivity retrieveRegioni DONE")
            PreferenceManager.getDefaultSharedPreferences(baseContext).edit()
                    .putBoolean(MyApp.PREF_FIRSTLOAD, false)
                    .apply()
            status[0] = true
            checkStatus()
        }
        // Sets the minimum display time: the second flag is set after 2000 ms, so even if the data
        // arrives at once the screen stays up for about two seconds.
        handler.postDelayed({
            status[1] = true
            checkStatus()
        }, 2000)
    }

    /**
     * Both events call this, in whichever order they finish. For example, data at 0.5 s gives
     * [true, false] and nothing happens; the timer at 2 s then gives [true, true] and navigates.
     */
    fun checkStatus() {
        L.d("checkStatus ${status[0]} ${status[1]}")
        if (status[0] && status[1]) {
            findViewById<RelativeLayout>(R.id.progress_adv).visibility = View.GONE
            val intent = Intent(applicationContext, MainActivity::class.java)
            // If a MainActivity already exists in the task, the activities above it are cleared
            // instead of a second copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            dialog?.dismiss()
            finish()
        } else if (!status[0] && status[1]) {
            findViewById<RelativeLayout>(R.id.progress_adv).visibility = View.VISIBLE
            if (MyApp.instance.firstLoad) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.first_load_title))
                builder.setMessage(getString(R.string.first_load_message))
                builder.setNeutralButton("OK") { _, _ ->
                    getPermissions()
                }
                dialog = builder.create()
                dialog?.show()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Drops the pending timer so it cannot fire after the screen stops; a restart runs onStart
        // again, which posts it anew.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Requests fine location only when it is not yet granted and the system does not ask for a
     * rationale; in every other case it does nothing.
     */
    private fun getPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        MainActivity.REQ_PERM)

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            MainActivity.REQ_PERM -> {
                // After a grant this re-runs getPermissions, which now finds the permission
                // granted and makes no further request.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getPermissions()
                }
            }
        }
    }

    companion object {
        val REQ_PERM = 67
    }
}

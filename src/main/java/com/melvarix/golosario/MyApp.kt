/*
 * Holds app-wide state for the Android process. onCreate sets up Firebase analytics, remote
 * config, Firestore with anonymous sign-in and the messaging topic, then builds the billing and
 * data helpers and loads saved favourites. Other code reaches this state through the companion's
 * instance. Favourites live in the in-memory preferiti list and are rewritten as a whole string
 * set to default shared preferences on each change, while notes are stored per id under their own
 * keys.
 */
package com.melvarix.golosario

import android.app.Application
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.melvarix.golosario.helpers.BillingManager
import com.melvarix.golosario.helpers.DataManager

import unnamed.L

class MyApp : Application() {

    lateinit var stats: FirebaseAnalytics
    private lateinit var db: FirebaseFirestore
    private lateinit var auth: FirebaseAuth
    lateinit var config: FirebaseRemoteConfig
    lateinit var bill: BillingManager
    lateinit var data: DataManager
    var myPosition: LatLng? = null
    var dataLoaded: Boolean = false
    /**
     * Read from preferences on every access, and true until PREF_FIRSTLOAD is stored as false.
     */
    val firstLoad: Boolean
        get() = PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean(PREF_FIRSTLOAD, true)
    /**
     * Filled from PREF_FAVOURITES in onCreate and saved back as a set, so list order is not kept
     * across restarts.
     */
    var preferiti: ArrayList<String> = arrayListOf()

    companion object {
        val PREF_FAVOURITES: String = "PREF_FAVOURITES"
        val PREF_NOTES: String = "PREF_NOTES"
        val PREF_FIRSTLOAD: String = "PREF_FIRSTLOAD"
        val TAG: String = "Golosario"
        // Assigned at the start of onCreate; reading it earlier throws because it is lateinit.
        lateinit var instance: MyApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The default FirebaseApp must exist before FirebaseMessaging.getInstance() in initFcm.
        FirebaseApp.initializeApp(this)
        stats = FirebaseAnalytics.getInstance(this)
        initRemoteConfig()
        initFirestore()
        initFcm()
        bill = BillingManager(this)
        // DataManager takes db, which is only assigned inside initFirestore above, so this call
        // must stay after it.
        data = DataManager(db)
        val prefs = PreferenceManager.getDefaultSharedPreferences(baseContext)
        if (prefs.contains(PREF_FAVOURITES)) {
            val pref = prefs.getStringSet(PREF_FAVOURITES, null)
            pref?.let { preferiti.addAll(it) }
        }
    }

    private fun initFcm() {
        FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener {
                    L.d("subscribeToTopic all OK")
                }
    }

    private fun initRemoteConfig() {
        config = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        config.setConfigSettingsAsync(configSettings)
    }

    private fun initFirestore() {
        auth = Firebase.auth
        db = FirebaseFirestore.getInstance()

        val userFb = auth.currentUser
        // With no signed-in user, this signs in anonymously and on success runs the method again,
        // which then takes the else branch. On failure only a toast is shown, and the persistence
        // settings are not applied.
        if (userFb == null) {
            auth.signInAnonymously().addOnCompleteListener {
                if (it.isSuccessful) {
                    L.d("signInAnonymously:success")
                    auth.currentUser
                    initFirestore()
                } else {
                    L.w("signInAnonymously:failure ${it.exception?.message ?: ""}")
                    Toast.makeText(baseContext, "Authentication failed.", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // Enables Firestore's local on-disk cache.
            val settings = FirebaseFirestoreSettings.Builder()
                    .setPersistenceEnabled(true)
                    .build()
            db.firestoreSettings = settings
        }
    }

    fun togglePreferito(id: String): Boolean {
        // Returns the new state. With preferiti [a], togglePreferito(a) removes it and returns
        // false, while togglePreferito(b) adds it and returns true.
        if (preferiti.contains(id)) preferiti.remove(id)
        else preferiti.add(id)

        // apply writes to disk asynchronously, and the whole list is saved as one set each time.
        PreferenceManager.getDefaultSharedPreferences(baseContext)
                .edit()
                .putStringSet(PREF_FAVOURITES, preferiti.toSet())
                .apply()

        return preferiti.contains(id)
    }

    /**
     * Returns true only when id was not already a favourite; the set is saved either way.
     */
    fun addPreferito(id: String): Boolean {
        var result = false
        if (!preferiti.contains(id)) {
            preferiti.add(id)
            result = true
        }

        PreferenceManager.getDefaultSharedPreferences(baseContext)
                .edit()
                .putStringSet(PREF_FAVOURITES, preferiti.toSet())
                .apply()

        return result
    }

    fun saveNote(id: String, note: String) {
        PreferenceManager.getDefaultSharedPreferences(baseContext)
                .edit()
                .putString(PREF_NOTES.plus(id), note)
                .apply()
    }

    fun getNote(id: String): String {
        // Gives an empty string when no note has been saved for the id.
        return PreferenceManager.getDefaultSharedPreferences(baseContext)
                .getString(PREF_NOTES.plus(id), "").toString()
    }
}

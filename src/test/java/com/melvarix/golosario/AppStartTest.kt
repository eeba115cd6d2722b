/*
 * Robolectric checks of app start: the advert splash's timing and hand-off to the main screen, its
 * slow-first-load dialog, the application's sign-in, Firestore settings and favourites kept across
 * a second instance, push message logging and per-screen view logging. Each test builds its own
 * activity, service or application and drives the main looper through the idle helpers, so waits
 * are measured in looper time, not wall clock.
 */
package com.melvarix.golosario

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashWaitsTwoSecondsThenOpensMain() {
        // Set before the activity is built so that anything Firestore creates during setup already
        // sees this directory.
        System.setProperty(FirebaseFirestore.DATA_DIR_PROPERTY, TEST_DATA)
        // Picasso is initialised through its content provider, so the provider is created here
        // before the activity loads its image.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val adv = Robolectric.buildActivity(AdvActivity::class.java).setup().get()
        // At 1.5 s the two seconds have not passed, so nothing may have started yet; the further
        // 0.6 s takes the total to 2.1 s, past the mark, and MainActivity must start while the
        // splash finishes and clears firstLoad.
        idleFor(1500)
        assertNull(shadowOf(adv).nextStartedActivity)
        idleFor(600)
        assertEquals(MainActivity::class.java.name, shadowOf(adv).nextStartedActivity.component?.className)
        assertTrue(adv.isFinishing)
        assertFalse(MyApp.instance.firstLoad)

        // Tapping the advert image opens the advertiser's site as a VIEW intent carrying its
        // address as data.
        adv.findViewById<ImageView>(R.id.adv_img).performClick()
        val site = shadowOf(adv).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals("https://www.advertiser.example", site.dataString)
    }

    @Test
    fun slowFirstLoadShowsDialogWhoseOkAsksForLocation() {
        val adv = Robolectric.buildActivity(AdvActivity::class.java).create().get()
        // the 2 s are over while the data is still on its way
        ReflectionHelpers.getField<Array<Boolean>>(adv, "status")[1] = true
        adv.checkStatus()
        // With data still pending the splash neither moves on nor hides its progress; it shows the
        // first-load dialog instead.
        assertNull(shadowOf(adv).nextStartedActivity)
        assertEquals(View.VISIBLE, adv.findViewById<View>(R.id.progress_adv).visibility)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(adv.getString(R.string.first_load_title), shadowOf(dialog).title)
        // The dialog's neutral button leads to a fine-location permission request made with
        // MainActivity's REQ_PERM code.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        val request = shadowOf(adv).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        assertEquals(MainActivity.REQ_PERM, request.requestCode)
    }

    @Test
    fun startUpSignsInAppliesPersistenceAndReadsFavouritesBack() {
        val app = MyApp.instance
        // Drains queued start-up work so sign-in, settings, stats and config are in place before
        // they are asserted.
        idle()
        assertNotNull(FirebaseApp.getInstance())
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(FirebaseFirestore.getInstance().firestoreSettings.isPersistenceEnabled)
        assertNotNull(app.stats)
        assertNotNull(app.config)
        // No purchase has been reported in a fresh run, so the subscription check must be false.
        assertFalse(app.bill.checkPurchase(com.melvarix.golosario.helpers.BillingManager.SUB_SKU))

        // t1 toggled on and t3 added must both survive into a second MyApp built over the same
        // base context, and must be found in default shared preferences under PREF_FAVOURITES.
        app.togglePreferito("t1")
        app.addPreferito("t3")
        val restarted = MyApp()
        // attachBaseContext is protected, so reflection gives the second instance its context
        // before onCreate runs.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(restarted, "attachBaseContext",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context::class.java,
                        RuntimeEnvironment.getApplication().baseContext))
        restarted.onCreate()
        assertEquals(setOf("t1", "t3"), restarted.preferiti.toSet())
        assertEquals(setOf("t1", "t3"), PreferenceManager.getDefaultSharedPreferences(app)
                .getStringSet(MyApp.PREF_FAVOURITES, null))
    }

    @Test
    fun pushMessagesAreLoggedToTheEnd() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The first message has a sender, one data entry and a notification body; the gcm.n
        // entries form the notification part, so only offerta appears in the data payload line.
        // The second, empty message still logs a From line but no payload line, hence the counts 2
        // and 1.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("from", "/topics/all")
            putString("offerta", "menu")
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Nuovi ristoranti")
        }))
        service.onMessageReceived(RemoteMessage(Bundle()))
        val logs = ShadowLog.getLogsForTag(MyApp.TAG).map { it.msg }
        assertTrue(logs.contains("From: /topics/all"))
        assertTrue(logs.contains("Message data payload: {offerta=menu}"))
        assertTrue(logs.contains("Message Notification Body: Nuovi ristoranti"))
        assertEquals(1, logs.count { it.startsWith("Message data payload") })
        assertEquals(2, logs.count { it.startsWith("From: ") })
    }

    @Test
    fun eachScreenLogsAScreenViewWhenItResumes() {
        // Resuming home and then credits must each log one stats line named after the fragment
        // class.
        val main = launch()
        main.go(Router.Path.CREDITS)
        val logs = ShadowLog.getLogsForTag(MyApp.TAG).map { it.msg }
        assertTrue(logs.contains("stats: FragmentHome"))
        assertTrue(logs.contains("stats: FragmentCredits"))
    }
}

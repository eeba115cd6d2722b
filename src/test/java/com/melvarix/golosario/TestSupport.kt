/*
 * Helpers for the Robolectric tests: they drain or advance the main looper, give the platform a
 * location fix, and start the app through its splash. They also reach MainActivity's current
 * fragment, router, list results and RecyclerView rows. launch() must come before the MainActivity
 * helpers; it also resets the data-folder property and the static sort order that single tests
 * change.
 */
package com.melvarix.golosario

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.melvarix.golosario.fragments.AbsFragment
import com.melvarix.golosario.fragments.FragmentList
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

const val TEST_DATA = "src/test/resources/data"

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Grants fine location and gives the platform LocationManager a last known fix. */
fun giveFix(latitude: Double, longitude: Double) {
    val app = RuntimeEnvironment.getApplication()
    // The permission comes first, because FusedLocationProviderClient fails its task without it
    // before reading any fix.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val fix = Location(LocationManager.GPS_PROVIDER)
    fix.latitude = latitude
    fix.longitude = longitude
    // The current time makes this fix the newest, and getLastLocation picks the newest across
    // providers.
    fix.time = System.currentTimeMillis()
    shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
}

/** The host's part, then the launcher AdvActivity past its splash into MainActivity. */
fun launch(dataDir: String = TEST_DATA): MainActivity {
    System.setProperty(FirebaseFirestore.DATA_DIR_PROPERTY, dataDir)
    FragmentList.ordinamento = R.id.sort_by_distance
    Robolectric.setupContentProvider(PicassoProvider::class.java)
    val adv = Robolectric.buildActivity(AdvActivity::class.java).setup().get()
    // Before 2100 ms the splash has not yet started MainActivity, so nextStartedActivity would be
    // null.
    idleFor(2100)
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(adv).nextStartedActivity).setup().get()
    idle()
    return main
}

val MainActivity.screen: AbsFragment
    get() = supportFragmentManager.findFragmentByTag("MY_FRAGMENT") as AbsFragment

fun MainActivity.go(path: Router.Path, vararg args: Pair<String, String>) {
    router.route(path, android.os.Bundle().apply { args.forEach { putString(it.first, it.second) } }, false)
    idle()
}

/** Waits for a list's background filtering and its post back to the main thread. */
fun MainActivity.listed(): List<String> {
    // Sleeps in real time, 10 ms at a time, so the background filtering can end, then idle() runs
    // what it posted. After 5 s, check throws IllegalStateException.
    val end = System.currentTimeMillis() + 5000
    while (screen.requireView().findViewById<View>(R.id.progress_search).visibility == View.VISIBLE) {
        check(System.currentTimeMillis() < end) { "filtering did not end" }
        Thread.sleep(10)
        idle()
    }
    return (screen as FragmentList).filteredList.map { it.ragione_sociale }
}

fun RecyclerView.row(position: Int): View {
    // Measuring and laying out at 1080×1920 makes the RecyclerView bind its visible rows. A
    // position outside that area has no holder, and !! throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

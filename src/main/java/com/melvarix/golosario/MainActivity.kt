/*
 * Hosts the app's main screen: a toolbar, a bottom navigation bar whose tabs each route to a
 * Router path, and the fragments that Router shows. On creation it asks for fine location
 * permission. Once the permission is granted, it stores the device's last known position in
 * MyApp.instance.myPosition. Back presses go first to the fragment tagged MY_FRAGMENT, which may
 * handle them itself. The permission result callback leads back into getPermissions, so the
 * location read runs right after a grant.
 */
package com.melvarix.golosario

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvarix.golosario.fragments.AbsFragment
import com.melvarix.golosario.fragments.FragmentList
import unnamed.L

class MainActivity : AppCompatActivity() {


    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Created at the end of onCreate; the navigation listener reads it, so it must exist before
     * any tab is selected.
     */
    lateinit var router: Router

    /**
     * Each known tab routes with a Bundle and the flag true, then returns true so the tab shows as
     * selected; any other id returns false.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_home -> {
                router.route(Router.Path.HOME, Bundle(), true)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_region -> {
                router.route(Router.Path.REGIONI, Bundle(), true)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_favourites -> {
                // The favourites tab reuses the list screen: PARAM_FAV asks for favourites and
                // PARAM_QUERY carries the localized title.
                val bundle = Bundle().apply {
                    putBoolean(FragmentList.PARAM_FAV, true)
                    putString(FragmentList.PARAM_QUERY, getString(R.string.favourites))
                }
                router.route(Router.Path.LIST, bundle, true)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_map -> {
                router.route(Router.Path.MAP, Bundle(), true)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_credits -> {
                router.route(Router.Path.CREDITS, Bundle(), true)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<BottomNavigationView>(R.id.navigation).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        setSupportActionBar(findViewById(R.id.toolbar))

        // This runs before Router exists; it only deals with permissions and location, not
        // routing.
        getPermissions()

        router = Router(this)
    }

    private fun getPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.permission_title))
                builder.setMessage(getString(R.string.permission_message))
                builder.setNeutralButton("OK") { _, _ ->
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                            REQ_PERM)
                }
                val dialog = builder.create()
                dialog.show()
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        REQ_PERM)
            }
        } else {
            // Permission is granted here. lastLocation can be null, for example when no fix is
            // cached, and in that case myPosition is left unchanged.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient.lastLocation
                    .addOnSuccessListener { location: Location? ->
                        L.d("myPosition Location: $location")
                        location?.let {
                            MyApp.instance.myPosition = LatLng(it.latitude, it.longitude)
                        }
                    }
        }
    }

    override fun onBackPressed() {

        // Looks up the current fragment by the tag MY_FRAGMENT; onBack returning true means the
        // fragment handled the press itself.
        val neededFrag = supportFragmentManager.findFragmentByTag("MY_FRAGMENT") as AbsFragment
        if (neededFrag.onBack().not()) {
            // With two or more back stack entries this pops to the previous fragment; with one
            // left, the activity finishes instead of popping the last fragment.
            if (supportFragmentManager.backStackEntryCount > 1) {
                super.onBackPressed()
            } else
                finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQ_PERM -> {
                // On a grant, getPermissions now takes the granted branch and reads the last
                // location. A denial or an empty result, as from a cancelled request, does
                // nothing.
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

/*
 * Models one listed venue and derives what screens need from its raw strings: distance from the
 * app's current position, text for that distance, and drawable ids found by naming rules from
 * tipologia and voto. It also decides whether the venue passes each filter: vote, price range,
 * type, required services and text search. Distance, favourite state and the icon lookups all read
 * MyApp.instance, so they work only once the application object exists. The getter-backed vars
 * never read their stored value, so assigning them has no visible effect.
 */
package com.melvarix.golosario.models

import com.google.android.gms.maps.model.LatLng
import com.melvarix.golosario.MyApp
import com.melvarix.golosario.R
import com.melvarix.golosario.fragments.MyClusterItem
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties
import unnamed.L

data class Ristorante(
    val ragione_sociale: String = "",
    val comune: String = "",
    val provincia: String = "",
    val regione: String = "",
    var id: String ="",
    var indirizzo: String ="",
    var telefono: String ="",
    var email: String ="",
    var sito: String ="",

    var cdc: String ="",
    var riposo_settimanale: String ="",
    var ferie: String = "",
    var prezzo: String = "",
    var prezzo_int: Int = 0,

// Altri dati
    var lat: Float = 0.0f,
    var lon: Float = 0.0f,

    var tipologia: String = "",
    var voto: String = "",
    var voto_int: Int = 0,
    
// servizi      
    var dehors:Boolean = false,
    var parcheggio:Boolean = false,
    var animali_ammessi:Boolean = false,
    var zona_fumatori:Boolean = false,
    var spa:Boolean = false,
    var menu_vegetariano:Boolean = false,
    var doggy_bag:Boolean = false,

    var descrizione:String = "",

    var checksum:String = ""
) {


    /**
     * Built once on first read: the lowercased, trimmed name split on runs of non-word characters,
     * so "Osteria del Ponte" gives ["osteria", "del", "ponte"] for the word-prefix search in
     * filter.
     */
    val ragione_sociale_search: List<String>  by lazy { ragione_sociale.toLowerCase().trim().split("\\W+".toRegex()) }

    fun distance(): Int { // in metri

        // With no known position the distance is 0, which distanceStr shows as "0 m".
        return if (MyApp.instance.myPosition != null) {
            // Haversine formula: a is the squared half-chord between the two points, c the central
            // angle in radians, and the distance is radius times angle, truncated to whole metres.
            val earthRadius = 6371000.toDouble() //meters

            val dLat = Math.toRadians( MyApp.instance.myPosition!!.latitude -lat)
            val dLng = Math.toRadians( MyApp.instance.myPosition!!.longitude - lon)
            val sindLat = sin(dLat / 2)
            val sindLng = sin(dLng / 2)
            val a = sindLat * sindLat + cos(Math.toRadians(lat.toDouble())) * cos(Math.toRadians(
                MyApp.instance.myPosition!!.latitude)) * sindLng * sindLng
            val c = 2 * atan2(sqrt(a), sqrt(1 - a))
            (earthRadius * c).toInt()
        } else { 0 }
    }
    fun distanceStr() : String {

        val d = distance()
        // 850 gives "850 m", 4321 gives "4.3 km" with the decimal separator of the default locale,
        // and 12500 gives "12 km" because of integer division.
        if (d<1000) return "$d m"
        if (d<10000) {
            val km = d.toFloat() /1000
            return  String.format("%.1f",km) +" km" }

        return "${distance()/1000} km"
    }

    /**
     * Each read builds a new MyClusterItem for this venue.
     */
    var clusterItem: MyClusterItem? = null
        get() = MyClusterItem(this)

    /**
     * Uses only the first ';'-separated type, so "Pizzeria;Ristorante" looks up "type_pizzeria";
     * getIdentifier returns 0 when no such drawable exists.
     */
    var iconaTipologia: Int = 0
        get() = MyApp.instance.resources.getIdentifier("type_${tipologia.split(";")[0].toLowerCase().replace(" ", "_")}" ,"drawable",MyApp.instance.packageName)

    /**
     * Passes when any filter value occurs as a substring of voto; an empty map never passes.
     */
    fun filtraVoti(filtriVoto: HashMap<Int, String>): Boolean {
        for (v in filtriVoto.values) {
            if (voto.contains(v)) { return true }
        }
        return false
    }

    fun filtraPrezzi(filtriPrezzo: IntArray): Boolean {

        // Half-open range: with limits [20, 40] a price of 20 passes and 40 does not. The array
        // needs at least two elements.
        return (((prezzo_int >= filtriPrezzo[0]) && (prezzo_int < filtriPrezzo[1])))

    }

    fun filtraTipologia(filtriTipologia: HashMap<Int, String>) : Boolean {

        // Entries are split on ';' with surrounding spaces removed, but the comparison stays
        // case-sensitive, so only uppercase types in the data can match.
        val tipologiaList = tipologia.trim().split("\\s*;\\s*".toRegex())
        for (t in filtriTipologia.values) {
            // Filters are tried in map order; "CANTINA CON RISTORO" satisfies both TRATTORIA and
            // AGRITURISMO.
            when (t.trim().toUpperCase()) {
                "RISTORANTE" -> if (tipologiaList.contains("RISTORANTE")) return true
                "PIZZERIA" -> if (tipologiaList.contains("PIZZERIA")) return true
                "TRATTORIA" -> if (tipologiaList.contains("TRATTORIA") ||
                    tipologiaList.contains("TRATTORIA DI LUSSO") ||
                    tipologiaList.contains("CANTINA CON RISTORO") ||
                    tipologiaList.contains("NEGOZIO CON RISTORO") ||
                    tipologiaList.contains("LOCALE POLIFUNZIONALE")) return true
                "WINE TOUR" -> if (tipologiaList.contains("WINE TOUR")) return true
                "DORMIRE" -> if (tipologiaList.contains("DORMIRE")) return true
                "AGRITURISMO" -> if (tipologiaList.contains("AGRITURISMO") ||
                    tipologiaList.contains("CANTINA CON RISTORO"))
                    return true
                // un filtro sconosciuto interrompe la ricerca
                else -> return false
            }
        }
        return false
    }

    fun filtraServizi(filtriServizi: HashMap<Int, String>): Boolean {
        // Every filter value must name a Boolean property that is true, so an empty map passes. A
        // name with no matching property throws, and a non-Boolean property fails the cast.
        for (a in filtriServizi) {
            val attr:String = a.value
            val b:Boolean = readPropery(this, attr)
            L.d(ragione_sociale+" attr: "+attr + " -> "+b)
            if (!b) return false
        }
        return true

    }

    @Suppress("UNCHECKED_CAST")
    fun <R> readPropery(instance: Any, propertyName: String): R {
        // Looks the property up on the runtime class by exact name; first throws
        // NoSuchElementException when none matches.
        return (instance::class.declaredMemberProperties
            .first { it.name == propertyName } as KProperty1<Any, *>)
            .get(instance) as R
    }

    fun isPreferito(): Boolean {
        return MyApp.instance.preferiti.contains(id)
    }

    var tipologiaPrincipale : String = ""
        get() = tipologia.split(";")[0]

    var tipologieString : String = ""
        get() {
            // ritorna le tipologie separate da virgola
            return tipologia.replace(";",",")
        }

    fun filter (q: String?) : Boolean {

        // A null query matches every venue.
        if (q==null) return true
        // Region and town must equal the query ignoring case, and count only for queries of three
        // or more characters.
        if (q.length>=3) {
            if (regione.equals(q,true)) return true
            if (comune.equals(q,true)) return true
        }

        for (search in ragione_sociale_search) {
            if (search.startsWith(q,true)) return true
        }
        if (ragione_sociale.contains(q,true)) return true

        return false

    }

    fun filter_advanced (q: String?) : Boolean {

        // Fails on a null query; a query needs at least four characters to reach the description.
        return (q!!.length > 3 && descrizione.contains(q,true)  )

    }

    var iconeTipologia : ArrayList<Int> = ArrayList()
        get() {
            // A new list on every read, with one id per type entry and 0 for entries with no
            // "type_" drawable.
            val tipologie = ArrayList<Int>()
            val tipo= tipologia.split(";")
            L.d(" iconeTipologia: $tipo")
            for (t in tipo){
                val ts = t.trim().toLowerCase()
                var ti = ts.replace(" ", "_")
                tipologie.add(MyApp.instance.resources.getIdentifier("type_${ti}" ,"drawable",MyApp.instance.packageName))
            }
            return tipologie
        }

    var indirizzo_full : String = ""
        get() = comune + ", " + indirizzo

    var latLng: LatLng = LatLng(0.0, 0.0)
        get() = LatLng(lat.toDouble(),lon.toDouble())

    var iconaVoto: Int = 0
        get() = MyApp.instance.resources.getIdentifier(voto.toLowerCase().replace(" ", "_").replace("+", "p") ,"drawable",MyApp.instance.packageName)

    var poiTipologia: Int = 0
        get() {
            val nomeFile = tipologia.split(";")[0].toLowerCase().replace(" ", "_")
            var id = MyApp.instance.resources.getIdentifier("poi_${nomeFile}" ,"drawable",MyApp.instance.packageName)
            if (id == 0) {
                // il file che cerco non esiste uso poi_default
                id = R.drawable.poi_default
            }
            return  id
        }


}

/*
 * Fetches restaurant documents from Firestore, caches them in memory and groups them into a
 * region, province and comune tree. retrieveRegioni builds its map from the list that
 * retrieveRistoranti fills, and getRistorante searches only that loaded list.
 */
package com.melvarix.golosario.helpers

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.melvarix.golosario.models.Regione
import com.melvarix.golosario.models.Ristorante
import unnamed.L

class DataManager(val db: FirebaseFirestore) {
    private val ristoranti = ArrayList<Ristorante>()
    private val regioni = HashMap<String, Regione>()
    /**
     * Time of the last successful fetch in milliseconds; zero means no fetch has succeeded yet.
     */
    private var lastUpdate = 0L
    private var ristorantiCollection: CollectionReference = db.collection("restaurants_v2")

    fun retrieveRistoranti(listener: (ArrayList<Ristorante>) -> Unit) {
        L.d("retrieveRistoranti start ")
        // cached list is reused for one hour
       if (lastUpdate + 3600000 >=System.currentTimeMillis() && ristoranti.isNotEmpty()) {
           L.d("retrieveRistoranti CACHE ${ristoranti.size}")
           // Callers get the cached list itself, not a copy, so a later fetch clears and refills
           // the list they hold.
           listener.invoke(ristoranti)
       } else {
           // On failure the listener gets the list held so far (empty before the first load), so
           // callers still finish their loading.
           ristorantiCollection.get()
               .addOnSuccessListener { documents ->
                   ristoranti.clear()
                   for (document in documents) {
                       val ristorante = document.toObject(Ristorante::class.java)
                       ristoranti.add(ristorante)
                   }
                   // The timestamp is set only on success, so a failed query leaves the cache
                   // expired and the next call queries again.
                   lastUpdate = System.currentTimeMillis()
                   L.d("retrieveRistoranti FRESH ${ristoranti.size}")
                   listener.invoke(ristoranti)
               }
               .addOnFailureListener { exception ->
                   L.w("Error getting documents: " + exception.message)
                   listener.invoke(ristoranti)
               }
       }
    }

    fun retrieveRegioni(listener: (HashMap<String, Regione>) -> Unit) {
        // The map is built once and never cleared, so later restaurant fetches do not change it
        // unless it is still empty.
        if (regioni.size > 0)
            listener.invoke(regioni)
        else {
            retrieveRistoranti { list ->
                list.forEach { ristorante ->
                    if (!regioni.containsKey(ristorante.regione))
                        regioni[ristorante.regione] = Regione(ristorante.regione)
                    regioni[ristorante.regione]?.addProvincia(ristorante)
                }
                listener.invoke(regioni)
            }
        }
    }

    fun getRistorante(id: String?): Ristorante? {
        id?.let {
            // single() throws if the loaded list has no restaurant with this id, or has more than
            // one.
            return ristoranti.filter { it.id == id}.single()
        }
        return null
    }
}

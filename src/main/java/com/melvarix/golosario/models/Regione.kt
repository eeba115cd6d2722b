/*
 * Holds a three-level tree of a region's restaurants: provinces keyed by name, each holding comuni
 * keyed by name, each holding a restaurant list. addProvincia routes one restaurant down the tree
 * and creates any missing nodes, and each num() sums the counts below it.
 */
package com.melvarix.golosario.models

data class Regione(val label: String) : AbsGeoItem(label)
{

    class Provincia(val label: String) : AbsGeoItem(label) {
        override fun num(): Int {
            var n = 0
            comuni.forEach { _, comune ->
                n += comune.num()
            }
            return n
        }

        val comuni: HashMap<String, Comune> = HashMap<String, Comune>()
        fun addComune(r: Ristorante) {
            if (!comuni.containsKey(r.comune))
                comuni[r.comune] = Comune(r.comune)
            comuni[r.comune]?.addRisto(r)
        }

        class Comune(val label: String) : AbsGeoItem(label) {
            val ristoranti = ArrayList<Ristorante>()

            override fun num(): Int {
                return ristoranti.size
            }

            fun addRisto(r: Ristorante) {
                // Skips a restaurant equal to one already listed, so repeated adds do not inflate
                // the counts.
                if (!ristoranti.contains(r))
                    ristoranti.add(r)
            }
        }

    }
    /**
     * Sums the province counts; for example, provinces with 3 and 1 restaurants give 4.
     */
    override fun num(): Int {
        var n = 0
        province.forEach { _, prov ->
            n+= prov.num()
        }
        return n
    }

    /**
     * Any label not listed here maps to 0.
     */
    fun getOrdine(): Int = when (label) {
        "VALLE D'AOSTA" -> 1
        "PIEMONTE" -> 2
        "LIGURIA" -> 3
        "LOMBARDIA" -> 4
        "VENETO" -> 5
        "TRENTINO" -> 6
        "ALTO ADIGE" -> 7
        "FRIULI VENEZIA GIULIA" -> 8
        "EMILIA ROMAGNA" -> 9
        "TOSCANA" -> 10
        "MARCHE" -> 11
        "UMBRIA" -> 12
        "LAZIO" -> 13
        "ABRUZZO" -> 14
        "MOLISE" -> 15
        "CAMPANIA" -> 16
        "PUGLIA" -> 18
        "BASILICATA" -> 19
        "CALABRIA" -> 20
        "SICILIA" -> 21
        "SARDEGNA" -> 22
        else -> 0
    }

    val province = HashMap<String, Provincia>()

    /**
     * The restaurant's provincia field picks the province, whose addComune then files the
     * restaurant by its comune.
     */
    fun addProvincia(r: Ristorante) {
       if (!province.containsKey(r.provincia))
           province[r.provincia] = Provincia(r.provincia)
        province[r.provincia]?.addComune(r)
    }



}

/*
 * Lists Ristorante rows in a RecyclerView with name, address, type icon and one extra value chosen
 * by the sort order in FragmentList.ordinamento. Each holder registers itself once as its row's
 * click listener and forwards the item it last bound to the handler. The sort order is read at
 * bind time, so a row only reflects a new order once it is bound again.
 */
package com.melvarix.golosario.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvarix.golosario.R
import com.melvarix.golosario.fragments.FragmentList
import com.melvarix.golosario.models.Ristorante

import kotlinx.android.synthetic.main.recyclerview_item.view.*

import unnamed.L

class RistorantiAdapter(private val items : ArrayList<Ristorante>, val clickHandler: (item : Ristorante) -> Unit) : RecyclerView.Adapter<RistorantiAdapter.MyHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // If the position falls outside the list, the error is logged and the row keeps whatever
        // it showed before instead of the app crashing.
        try {
            val item = items[position]
            holder.bindItem(item)
        } catch (e: IndexOutOfBoundsException) {
            L.e("onBindViewHolder " + e.message )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item, parent, false)
        return MyHolder(rowView, clickHandler)
    }

    class MyHolder(private var view: View, val clickHandler: (item : Ristorante) -> Unit ) : RecyclerView.ViewHolder(view), View.OnClickListener {

        /**
         * Set by bindItem, and onClick forwards whichever item was bound most recently.
         */
        lateinit private var item : Ristorante

        init {
            // The listener is registered once per holder, and later binds only swap the item it
            // reports.
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d(this.toString(), "onClick item " + item.toString())
            clickHandler(item)
        }

        fun bindItem(item: Ristorante) {
            this.item = item
            view.itemNome.text = item.ragione_sociale
            // The address and the town go on two separate lines.
            view.itemIndirizzo.text = item.indirizzo + "\n" + item.comune
            view.itemIcona.setImageResource(item.iconaTipologia)
            // Distance sorts show distanceStr(), and price sorts show prezzo_int with a euro sign,
            // so 25 reads "25€". Vote sorts show the vote icon instead of text, and any other
            // value hides both.
            val ordinamento = FragmentList.ordinamento
            when (ordinamento) {
                R.id.sort_by_distance, R.id.sort_by_distance_desc -> {
                    view.itemOrdVal.text = item.distanceStr()
                    view.itemOrdVal.visibility = View.VISIBLE
                    view.itemVoteIcon.visibility = View.GONE
                }

                R.id.sort_by_price, R.id.sort_by_price_desc -> {
                    view.itemOrdVal.text = item.prezzo_int.toString() + "\u20ac"
                    view.itemOrdVal.visibility = View.VISIBLE
                    view.itemVoteIcon.visibility = View.GONE
                }

                R.id.sort_by_vote, R.id.sort_by_vote_desc -> {
                    view.itemVoteIcon.setImageResource(item.iconaVoto)
                    view.itemOrdVal.visibility = View.GONE
                    view.itemVoteIcon.visibility = View.VISIBLE
                }

                else -> {
                    view.itemOrdVal.visibility = View.GONE
                    view.itemVoteIcon.visibility = View.GONE
                }

            }
        }

    }
}

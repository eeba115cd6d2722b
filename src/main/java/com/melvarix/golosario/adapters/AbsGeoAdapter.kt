/*
 * Shows AbsGeoItem objects as single-line rows in a RecyclerView and passes the tapped item to the
 * click handler given at construction. onCreateViewHolder inflates the simple row layout and gives
 * every holder that same handler. onBindViewHolder looks up the item at the position and lets the
 * holder fill the row. setItems empties and refills the ArrayList passed to the constructor, so a
 * caller still holding that list sees the new contents.
 */
package com.melvarix.golosario.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvarix.golosario.R
import com.melvarix.golosario.models.AbsGeoItem
import com.melvarix.golosario.models.Label

import kotlinx.android.synthetic.main.recyclerview_simple_item.view.*

class AbsGeoAdapter(private val items: ArrayList<AbsGeoItem>, val clickHandler: (item: AbsGeoItem) -> Unit) : RecyclerView.Adapter<AbsGeoAdapter.MyHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = items[position]
        holder.bindItem(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_simple_item, parent, false)
        return MyHolder(rowView, clickHandler)
    }

    fun setItems(newList: List<AbsGeoItem>) {
        items.clear()
        items.addAll(newList)
        // Every row is redrawn because no per-row difference is worked out.
        notifyDataSetChanged()
    }

    class MyHolder(private var view: View, val clickHandler: (item: AbsGeoItem) -> Unit): RecyclerView.ViewHolder(view) {

        private var item: AbsGeoItem? = null

        fun bindItem(geoItem: AbsGeoItem) {
            item = geoItem
            // Label items show only their ident in normal case. Any other item appends num() in
            // smaller text and is shown in capitals, so ident "Roma" with num 5 reads "ROMA (5)".
            val isLabel = geoItem is Label
            if (!isLabel) {
                view.item_nome.text = Html.fromHtml(geoItem.ident + " <small>(" + geoItem.num() + ")</small>")
            } else {
                view.item_nome.text = Html.fromHtml(geoItem.ident)
            }
            // The listener is set again on every bind, so a recycled row reports the item it shows
            // now rather than an earlier one.
            view.item_layout.setOnClickListener { clickHandler(geoItem) }
            view.item_nome.isAllCaps = !isLabel
        }

    }
}

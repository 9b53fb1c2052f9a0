/*
 * Shows each entry of the shared App config's itemFirst list as one image row, and opens
 * GKWebActivity for the tapped entry. The adapter keeps no list of its own: the count, each bind
 * and each click read App.instance.config.itemFirst again. As a result, the rows reflect whatever
 * that list holds when RecyclerView asks.
 */
package com.raldator.highschooltestbook.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.raldator.highschooltestbook.GKWebActivity
import com.raldator.highschooltestbook.R
import com.raldator.highschooltestbook.application.App
import com.bumptech.glide.Glide

class HomeAdapter(var context: Context) :
    RecyclerView.Adapter<HomeAdapter.ItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // but leaves attaching the view to RecyclerView.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_list, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        // App.instance, config and itemFirst must all be non-null here, or the !! chain throws a
        // NullPointerException; an empty list shows no rows.
        return App.instance!!.config!!.itemFirst!!.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        // Glide ties the image request to this context's lifecycle and loads the entry's img into
        // the holder's ImageView.
        Glide.with(context)
            .load(App.instance!!.config!!.itemFirst!![position]!!.img)
            .into(holder.iv_img!!)

        holder.itemView.setOnClickListener {
            // Each tap calls jgAnalyze with a fixed key before navigating.
            App.get().jgAnalyze(context,"016-1.0.0-function1")
            val intent = Intent(context, GKWebActivity::class.java)
            // The entry's name goes in as the "title" extra and its link as the "url" extra.
            intent.putExtra("title", App.instance!!.config!!.itemFirst!![position]!!.name)
            intent.putExtra("url", App.instance!!.config!!.itemFirst!![position]!!.link)
            context.startActivity(intent)
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_img:ImageView?=null
        /**
         * Looking up iv_img once per holder means binding only sets the image and listener.
         */
        init {
            iv_img = itemView.findViewById(R.id.iv_img)
        }
    }
}

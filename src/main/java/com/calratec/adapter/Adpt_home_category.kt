/*
 * Shows categories as RecyclerView rows, each with its name on a red or yellow background, and
 * passes taps to an infc_category listener. refreshList copies a new list into the adapter's own
 * list and redraws every row; binding and clicks both read that list by position. A tap plays a
 * shared animation and disables the row. 500 ms later it calls clickFavourite for the last row or
 * getCategory with the row's id, then re-enables the row.
 */
package com.calratec.adapter

import android.content.Context
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.calratec.R
import com.calratec.interfaces.infc_category
import com.calratec.models.CategoryListBean
import kotlinx.android.synthetic.main.row_home_category.view.*

class Adpt_home_category(val contex: Context, val categoryLisner: infc_category) : RecyclerView.Adapter<Adpt_home_category.ViewHolder>() {
    // The adapter owns this list and only refreshList changes it, so later changes to the caller's
    // list do not reach the rows.
    val categoryList = ArrayList<CategoryListBean>()
    // Loaded once per adapter, and every row starts this same Animation instance.
    var scale: Animation? = AnimationUtils.loadAnimation(contex, R.anim.gps_button_animation)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_home_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {

        // Both branches return the list size, so an empty list simply gives 0 rows.
        return if (categoryList.size == 0) {
            0
        } else {
            categoryList.size
        }
    }

    fun refreshList(tempList: ArrayList<CategoryListBean>) {
        categoryList.clear()
        categoryList.addAll(tempList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {

        // The red background is picked by matching the name against the localized string text, not
        // by position. Every other row gets yellow.
        if (categoryList[pos].vName == contex.getString(R.string.text_favorite_location))
            holder.itemView.category_drawable.background = ContextCompat.getDrawable(contex, R.drawable.drawable_bg_half_rounded_red)
        else
            holder.itemView.category_drawable.background = ContextCompat.getDrawable(contex, R.drawable.drawable_bg_half_right_rounded_yellow)
        holder.itemView.tv_home_category_name.text = categoryList[pos].vName
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // The last entry opens the favourites instead of a category
                if (layoutPosition == categoryList.size - 1) {
                    itemView.img_location_next.startAnimation(scale)
                    // Disabling the row keeps repeated taps within the 500 ms from posting extra
                    // listener calls.
                    itemView.isEnabled = false
                    Handler().postDelayed({
                        categoryLisner.clickFavourite()
                        itemView.isEnabled = true
                    }, 500)
                } else {
                    itemView.img_location_next.startAnimation(scale)
                    itemView.isEnabled = false
                    // The id is read at tap time, so a refresh within the 500 ms does not change it.
                    val id = categoryList[layoutPosition].id
                    Handler().postDelayed({
                        categoryLisner.getCategory(id)
                        itemView.isEnabled = true
                    }, 500)
                }
            }
        }
    }
}

/*
 * Shows the navigation entries in a RecyclerView, each row getting its bean's image, name and
 * selected state. A tap on a row only reports its position to navigationLisner. The highlight
 * moves when the caller passes that position to setSelected, which rewrites every bean's
 * isSelected flag and rebinds the whole list.
 */
package com.calratec.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calratec.R
import com.calratec.interfaces.infc_navigation
import com.calratec.models.NavigationBean
import kotlinx.android.synthetic.main.row_navigation.view.*

class Adpt_Navigation(val contex: Context, val navigationList: ArrayList<NavigationBean>, val navigationLisner: infc_navigation) : RecyclerView.Adapter<Adpt_Navigation.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_navigation, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return navigationList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val bean = navigationList[pos]
        holder.itemView.img_navigation_icon.setImageResource(bean.image)
        holder.itemView.tv_navigation_name.text = bean.name
        // Rows are reused, so the state must be set on every bind; otherwise a recycled row would
        // keep the previous entry's state.
        holder.itemView.isSelected = bean.isSelected
    }

    // Only the row at position stays selected; every other row is cleared.
    fun setSelected(position: Int) {
        for (i in navigationList.indices) {
            navigationList[i].isSelected = i == position
        }
        // The whole list is rebound because both the old and the new selected row change.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // layoutPosition is read when the tap happens, not when the holder is made,
                // because one holder is reused for different rows.
                navigationLisner.onViewClick(layoutPosition)
            }
        }
    }
}

/*
 * Shows locations as RecyclerView rows with a name and address, and routes three tap targets per
 * row to an infc_location_list listener. refreshList replaces the adapter's own list and redraws
 * every row. The map button calls getLocation at once. The share button and the detail area play
 * the shared animation, disable themselves, and call getShare or getLocationDetail 500 ms later
 * before re-enabling.
 */
package com.calratec.adapter

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import com.calratec.R
import com.calratec.interfaces.infc_location_list
import com.calratec.models.LocationListBean
import kotlinx.android.synthetic.main.row_location_list.view.*

class Adpt_locaton_list(val contex: Context, val locatioListLisner: infc_location_list) : RecyclerView.Adapter<Adpt_locaton_list.ViewHolder>() {
    // Only refreshList fills this list, and it copies the given list, so later changes to the
    // caller's list do not reach the rows.
    val locationList = ArrayList<LocationListBean>()
    var scale: Animation? = AnimationUtils.loadAnimation(contex, R.anim.gps_button_animation)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_location_list, parent, false)
        return ViewHolder(view)
    }

    // Both branches return the list size, and an empty list gives 0.
    override fun getItemCount(): Int {
        if (locationList.size == 0) {
            return 0
        } else {
            return locationList.size
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        holder.itemView.tv_list_name.text = locationList[pos].vName
        holder.itemView.tv_list_location.text = locationList[pos].vAddress
    }

    fun refreshList(templist: ArrayList<LocationListBean>) {
        locationList.clear()
        locationList.addAll(templist)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            // Nothing is delayed or disabled here: the bean at the current layout position goes
            // straight to getLocation.
            itemView.tv_list_go_map.setOnClickListener {
                locatioListLisner.getLocation(locationList[layoutPosition])
            }

            itemView.img_list_share.setOnClickListener {
                itemView.img_list_share.startAnimation(scale)
                // The button stays disabled until the listener has been called 500 ms later.
                itemView.img_list_share.isEnabled = false
                // Only the position is passed, not the bean. It is read at tap time.
                val pos = layoutPosition
                // Handler() with no looper argument posts to the looper of the thread that handles
                // the click, which is the main thread, so the listener runs there after 500 ms.
                Handler().postDelayed({
                    locatioListLisner.getShare(pos)
                    itemView.img_list_share.isEnabled = true
                }, 500)
            }

            itemView.ll_detail.setOnClickListener {
                // The animation plays on the arrow icon, while ll_detail itself is the view that
                // gets disabled.
                itemView.ic_locatoin_next.startAnimation(scale)
                itemView.ll_detail.isEnabled = false
                // The bean and position are read at tap time, so a refresh within the 500 ms
                // does not change them.
                val pos = layoutPosition
                val bean = locationList[pos]
                Handler().postDelayed({
                    locatioListLisner.getLocationDetail(bean, pos)
                    itemView.ll_detail.isEnabled = true
                }, 500)
            }
        }
    }
}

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
    val locationList = ArrayList<LocationListBean>()
    // One animation instance is shared by every row's share and detail clicks.
    var scale: Animation? = AnimationUtils.loadAnimation(contex, R.anim.gps_button_animation)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_location_list, parent, false)
        return ViewHolder(view)
    }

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

    // Items are copied into locationList, so later edits to templist are not shown until the next
    // refresh.
    fun refreshList(templist: ArrayList<LocationListBean>) {
        locationList.clear()
        locationList.addAll(templist)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            // Runs at once, with no animation, delay or disabling.
            itemView.tv_list_go_map.setOnClickListener {
                locatioListLisner.getLocation(locationList[layoutPosition])
            }

            itemView.img_list_share.setOnClickListener {
                itemView.img_list_share.startAnimation(scale)
                // The row stays disabled until the listener has been called 500 ms later.
                itemView.isEnabled = false
                Handler().postDelayed({
                    // Only the position is passed, not the bean.
                    locatioListLisner.getShare(layoutPosition)
                    itemView.isEnabled = true
                }, 500)
            }

            itemView.ll_detail.setOnClickListener {
                itemView.ic_locatoin_next.startAnimation(scale)
                itemView.isEnabled = false
                Handler().postDelayed({
                    // The bean and position are read when the callback runs, 500 ms after the tap.
                    val bean = locationList[layoutPosition]
                    locatioListLisner.getLocationDetail(bean, layoutPosition)
                    itemView.isEnabled = true
                }, 500)
            }
        }
    }
}

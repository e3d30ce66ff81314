/*
 * Lists favourite places by name and address from the adapter's own favouriteList, which only
 * refreshList fills. A tap on a row's detail area or on its direction icon looks up the bean at
 * the holder's current layoutPosition and passes it to favouriteLisner. The detail tap also passes
 * that position.
 */
package com.calratec.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.calratec.R
import com.calratec.interfaces.Infc_favourite
import com.calratec.models.LocationListBean
import kotlinx.android.synthetic.main.row_favourite_list.view.*

class Adpt_favourite(val contex: Context, val favouriteLisner: Infc_favourite) : RecyclerView.Adapter<Adpt_favourite.ViewHolder>() {
    // Callers never hand their list in directly, so the shown content changes only through
    // refreshList.
    val favouriteList = ArrayList<LocationListBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_favourite_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return favouriteList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        holder.itemView.tv_fav_name.text = favouriteList[pos].vName
        holder.itemView.tv_fav_address.text = favouriteList[pos].vAddress
    }

    // Items are copied into favouriteList, so later edits to templist are not shown until the
    // next refresh.
    fun refreshList(templist: ArrayList<LocationListBean>) {
        favouriteList.clear()
        favouriteList.addAll(templist)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.ll_fav_detail.setOnClickListener {
                // Both listeners index favouriteList with layoutPosition at tap time, so the
                // reported bean matches the row as it is laid out now.
                favouriteLisner.getLocationDetail(favouriteList[layoutPosition], layoutPosition)
            }

            itemView.img_fav_direction.setOnClickListener {
                favouriteLisner.getLatLng(favouriteList[layoutPosition])
            }
        }
    }
}

/*
 * Describes one backend row in an Epoxy list. bind fills the name and base URL texts, hides the
 * separator under the last row, shows the check image only on the selected row, and runs the click
 * callback when the root layout is tapped. The holder keeps only the inflated view, and bind looks
 * up each child by id on every bind.
 */
package com.tortedor.emobility.features.settings

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.tortedor.emobility.R
import com.tortedor.emobility.model.branding.BrandingBackend

@EpoxyModelClass(layout = R.layout.item_backend)
abstract class BackendModel : EpoxyModelWithHolder<BackendModel.ViewHolder>() {

    @EpoxyAttribute
    lateinit var backend: BrandingBackend

    @EpoxyAttribute
    var selected: Boolean = false

    @EpoxyAttribute
    var lastEntry: Boolean = false

    @EpoxyAttribute
    lateinit var onClickedHandler: () -> Unit

    override fun bind(viewHolder: ViewHolder) {
        super.bind(viewHolder)

        viewHolder.itemView?.findViewById<TextView>(R.id.tv_backend_name)?.let {
            it.text = backend.name
        }

        viewHolder.itemView?.findViewById<TextView>(R.id.tv_backend_url)?.let {
            it.text = backend.baseUrl
        }

        viewHolder.itemView?.findViewById<View>(R.id.vw_separator)?.let {
            it.visibility = if (lastEntry) View.GONE else View.VISIBLE
        }

        viewHolder.itemView?.findViewById<ImageView>(R.id.iv_backend_selected)?.let {
            // INVISIBLE keeps the check image's space, so selected and unselected rows lay out the
            // same way.
            it.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }

        viewHolder.itemView?.findViewById<ConstraintLayout>(R.id.vg_backend_root)?.setOnClickListener {
            onClickedHandler.invoke()
        }
    }

    class ViewHolder : EpoxyHolder() {

        /**
         * This is null until bindView runs, and while it is null the safe calls in bind skip every
         * view update.
         */
        var itemView: View? = null

        override fun bindView(itemView: View) {
            this.itemView = itemView
        }
    }
}

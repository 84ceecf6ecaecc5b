/*
 * Wraps a horizontal RecyclerView in a LinearLayout inflated from a layout that also holds start
 * and end chevron images inside an indicator group. Construction inflates that layout, attaches a
 * horizontal LinearLayoutManager and installs a scroll listener that sets each chevron's
 * visibility on every scroll callback. showIndicators only switches the whole indicator group
 * between visible and gone.
 */
package at.norvatix.views

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.tortedor.emobility.R

class TopBottomIndicatorRecyclerView @JvmOverloads constructor(context: Context,
                                                               attrs: AttributeSet? = null,
                                                               defStyleAttr: Int = 0,
                                                               defStyleRes: Int = R.style.AppTheme
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

	var layoutManager: LinearLayoutManager
	
	var showIndicators: Boolean = false
		set(value) {
			field = value
			findViewById<RelativeLayout>(R.id.vgScrollingIndicators).visibility = (if (value) View.VISIBLE else View.GONE)
		}
	
	val recyclerView: RecyclerView
		get() = findViewById(R.id.recyclerView)
	
	init {
		inflate(context, R.layout.custom_recyclerview_with_indicator, this)
		layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
		findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
			
			// Hide the start/end chevrons once the first/last item is fully visible
			override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
				val itemCount = recyclerView!!.adapter?.itemCount ?:0
				val isFirst: Boolean = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0
				// Positions are zero-based, so with 5 items the end counts as reached when the
				// returned position is 4, since 4 + 1 == 5; with no adapter itemCount is 0, and a
				// result of -1 (no fully visible item) also gives 0, which hides the end chevron.
				val isLast: Boolean = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() + 1 == itemCount
				findViewById<ImageView>(R.id.ivChevronStart).visibility = if (isFirst) View.GONE else View.VISIBLE
				findViewById<ImageView>(R.id.ivChevronEnd).visibility = if (isLast) View.GONE else View.VISIBLE
			}
		})
	}
}

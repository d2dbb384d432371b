/*
 * RecyclerView that shows a separate empty view in its place while its adapter is missing or has
 * no items. The empty view comes either from an XML id looked up in the parent on attach or from
 * setEmptyView. An observer registered on the current adapter rechecks the item count after
 * changes, inserts and removes.
 */
package com.welratec.report.overview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taltator.cartrack.vts.R.styleable as Styleable
import java.lang.ref.WeakReference

class BaseRecyclerView : RecyclerView {

    /**
     * Created from code, the view gets no layout manager, fixed size or over-scroll setting,
     * because those are applied only in applyAttributes.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    @IdRes
    private var emptyViewId = 0

    private var emptyView: ViewGroup? = null

    internal val observer: RecyclerView.AdapterDataObserver = BaseRecyclerViewObserver(this)

    private fun applyAttributes(attrs: AttributeSet?) {
        attrs?.let {
            context.theme.obtainStyledAttributes(attrs, Styleable.BaseRecyclerView, 0, 0).apply {
                try {
                    emptyViewId = getResourceId(Styleable.BaseRecyclerView_emptyViewId, 0)
                } finally {
                    recycle()
                }
            }
        }

        // The layout manager is set even when attrs is null.
        layoutManager = LinearLayoutManager(context)

        setHasFixedSize(true)
        overScrollMode = OVER_SCROLL_NEVER
    }

    private fun updateEmptyViewVisibility() {
        emptyView?.let { emptyView ->
            emptyView.visibility = if (adapter == null || adapter?.itemCount == 0) View.VISIBLE else View.GONE
            visibility = if (adapter == null || adapter?.itemCount == 0) View.GONE else View.VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (emptyViewId != 0) {
            // The id is searched only under the direct parent, which must be a ViewGroup.
            emptyView = (parent as ViewGroup).findViewById(emptyViewId)
            updateEmptyViewVisibility()
        }
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        val oldAdapter = getAdapter()
        super.setAdapter(adapter)

        // The observer moves from the old adapter to the new one, so only the current adapter
        // triggers updates.
        oldAdapter?.unregisterAdapterDataObserver(observer)
        adapter?.registerAdapterDataObserver(observer)
        updateEmptyViewVisibility()
    }

    fun setEmptyView(view: ViewGroup) {
        this.emptyView = view
        updateEmptyViewVisibility()
    }

    private class BaseRecyclerViewObserver(baseRecyclerView: BaseRecyclerView) : RecyclerView.AdapterDataObserver() {

        /**
         * Held weakly so the adapter does not keep the view alive; get()!! throws if the view was
         * collected while the adapter still notifies.
         */
        private val kiwaRecyclerView = WeakReference(baseRecyclerView)

        override fun onChanged() {
            super.onChanged()

            kiwaRecyclerView.get()!!.updateEmptyViewVisibility()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)

            kiwaRecyclerView.get()!!.updateEmptyViewVisibility()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)

            kiwaRecyclerView.get()!!.updateEmptyViewVisibility()
        }
    }
}

// Replacement for the BRV list library (not served here), written from this app's calls, on
// androidx RecyclerView: rows whose layout follows the model's class.
package com.drake.brv

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {

    private var list: List<Any?>? = null
    var models: List<Any?>?
        get() = list
        set(value) {
            list = value
            notifyDataSetChanged()
        }

    /** For a change that the caller reports to the list itself. */
    internal fun setModelsQuietly(models: List<Any?>?) {
        list = models
    }

    /** The layout of each model class's rows. */
    @PublishedApi
    internal val typePool = LinkedHashMap<Class<*>, Int>()
    private var onBind: (BindingViewHolder.() -> Unit)? = null
    private val clickListeners = LinkedHashMap<Int, BindingViewHolder.(Int) -> Unit>()
    private var clickThrottle = 0L
    private var lastClickTime: Long? = null

    inline fun <reified M> addType(layout: Int) {
        typePool[M::class.java] = layout
    }

    fun onBind(block: BindingViewHolder.() -> Unit) {
        onBind = block
    }

    /** [block] runs on a click on the view [id] inside a row. */
    fun onClick(id: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        clickListeners[id] = block
    }

    /** A click within [throttle] ms of the last one that ran is dropped. */
    fun setClickThrottle(throttle: Long) {
        clickThrottle = throttle
    }

    override fun getItemCount() = models?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val model = models!![position]!!
        return typePool.entries.firstOrNull { it.key.isInstance(model) }?.value
            ?: throw IllegalStateException("no type added for ${model.javaClass.name}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        val holder = BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
        for ((id, block) in clickListeners) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener {
                val now = SystemClock.elapsedRealtime()
                val last = lastClickTime
                if (last != null && now - last < clickThrottle) return@setOnClickListener
                lastClickTime = now
                holder.block(id)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.model = models!![position]
        onBind?.invoke(holder)
    }

    class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var model: Any? = null

        @Suppress("UNCHECKED_CAST")
        fun <M> getModel(): M = model as M

        fun <V : View> findView(id: Int): V = itemView.findViewById(id)
    }
}

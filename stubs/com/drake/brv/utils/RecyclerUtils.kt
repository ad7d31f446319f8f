// Replacement for the BRV list library (not served here), written from this app's calls.
package com.drake.brv.utils

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.BindingAdapter

/** A vertical list. */
fun RecyclerView.linear(): RecyclerView {
    layoutManager = LinearLayoutManager(context)
    return this
}

/** Makes the list's adapter, which [block] sets up. */
fun RecyclerView.setup(block: BindingAdapter.(RecyclerView) -> Unit): BindingAdapter {
    val adapter = BindingAdapter()
    adapter.block(this)
    this.adapter = adapter
    return adapter
}

val RecyclerView.models: List<Any?>?
    get() = (adapter as BindingAdapter).models

fun RecyclerView.setModels(models: List<Any?>?) {
    (adapter as BindingAdapter).models = models
}

/**
 * Replaces the models, changing only the rows whose model changed, so the others keep their
 * views. May be called from any thread: the change reaches the list on the main thread.
 */
fun RecyclerView.setDifferModels(models: List<Any?>?) {
    val adapter = adapter as BindingAdapter
    val change = Runnable {
        val old = adapter.models ?: emptyList()
        val new = models ?: emptyList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == new[newPosition]
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = true
        })
        adapter.setModelsQuietly(models)
        diff.dispatchUpdatesTo(adapter)
    }
    if (Looper.myLooper() == Looper.getMainLooper()) change.run() else Handler(Looper.getMainLooper()).post(change)
}

/*
 * Shows a replaceable list of Category rows, each with a label and a radio button, and reports a
 * tapped row to the Listener. Callers push new data through the notifyDataSetChanged(list)
 * overload, which swaps the backing list and rebinds every row. Binding stores the row's Category
 * in the tag of both clickable views. The click handlers read the Category back from that tag
 * rather than capturing the position.
 */
package com.telvatro.radiolite.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.telvatro.radiolite.R
import com.telvatro.radiolite.models.Category

class CountryRegionAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter and filled only by copying from the list passed to
     * notifyDataSetChanged, so later changes to the caller's list do not reach it.
     */
    private val displayList: MutableList<Category> = mutableListOf()
    /**
     * Highest position animated so far by setAnimation; -1 means none, so position 0 is the first
     * to animate.
     */
    private var lastPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_state_selcetion_item, parent, false)
        )
    }

    override fun getItemCount(): Int = displayList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as ViewHolder

        val selectable = displayList[position]
        with(viewHolder) {
            // Tags are cleared first and set again at the end of binding, so a recycled holder
            // never reports the Category it showed before; a click that finds a null tag is
            // ignored.
            textView.tag = null
            textView.text = selectable.display
            textView.setOnClickListener {
                if (it.tag != null) {
                    listener.categorySelected(it.tag as Category)
                }
            }

            selectionButton.tag = null
            selectionButton.setOnClickListener {
                if (it.tag != null) {
                    listener.categorySelected(it.tag as Category)
                    // Clears the group's check right after reporting, so the row does not stay
                    // marked as selected.
                    radioGroup.clearCheck()
                }
            }

            textView.tag = selectable
            selectionButton.tag = selectable
        }
    }

    fun notifyDataSetChanged(list: List<Category>) {
        // Resetting to -1 lets setAnimation play again from position 0 for the new content.
        lastPosition = -1
        displayList.clear()
        displayList.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * For example, with lastPosition 4, binding position 3 does nothing, while binding 5 animates
     * and raises lastPosition to 5.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Only animate items that have not been shown yet
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.enter_from_left)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textView = view.findViewById<TextView>(R.id.state_selection_item_tv)!!
        val selectionButton = view.findViewById<AppCompatRadioButton>(R.id.state_selection_item_rb)!!
        val radioGroup = view.findViewById<RadioGroup>(R.id.state_selection_item_rg)!!
    }

    interface Listener {
        fun categorySelected(category: Category)
    }
}

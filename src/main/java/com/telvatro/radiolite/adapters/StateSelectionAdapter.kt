/*
 * Lists a fixed set of Category rows with a radio button each, checks the row whose name equals
 * the preselected Category, and reports taps on the label or button to the Listener. The list and
 * the preselection are set once in the constructor, so showing other data needs a new adapter.
 */
package com.telvatro.radiolite.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.telvatro.radiolite.R
import com.telvatro.radiolite.models.Category

class StateSelectionAdapter(private val displayList: List<Category>,
                            private val alreadySelected: Category?,
                            private val listener: Listener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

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

            // The tag is cleared before the handlers are set and restored after, so a recycled row
            // never reports its previous Category; a click that finds a null tag is skipped.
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
                }
            }

            // Clears any check left on a recycled row before the match is applied; with
            // alreadySelected null, every row stays unchecked.
            radioGroup.clearCheck()
            if (alreadySelected != null) {
                // Matches by name, so a different instance with the same name still counts as
                // selected.
                selectionButton.isChecked = alreadySelected.name == selectable.name
            }


            textView.tag = selectable
            selectionButton.tag = selectable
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

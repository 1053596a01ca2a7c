/*
 * Lets the user reorder favorite stations by dragging and delete them by swiping, without saving
 * until asked. Favorites from RadioManager go into an EditFavoriteAdapter, and an ItemTouchHelper
 * routes each move or swipe to that adapter and sets hasChanges. The save menu item stores the
 * adapter's current items through RadioManager and closes the screen. Leaving with the up arrow or
 * back button while hasChanges is set asks whether to save first, and either answer finishes the
 * activity.
 */
package com.telvatro.radiolite.activities

import android.app.AlertDialog
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EditFavoriteAdapter
import com.telvatro.radiolite.managers.RadioManager
import com.telvatro.radiolite.models.Station
import com.radioindonesia.radiojakarta.radioonlineindonesia.R

class EditFavoritesActivity : AppCompatActivity() {

  private lateinit var adapter: EditFavoriteAdapter
  /**
   * Nothing resets this flag, so after the first edit every exit goes through the save dialog,
   * even if the list is back in its original order.
   */
  private var hasChanges: Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_edit_favorites)
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

    supportActionBar!!.run {
      title = getString(R.string.edit_favorites)
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
    }

    findViewById<RecyclerView>(R.id.edit_rv).run {
      setHasFixedSize(true)
      layoutManager = LinearLayoutManager(this@EditFavoritesActivity)

      val stations = RadioManager.getInstance().getFavorites(this@EditFavoritesActivity) as ArrayList<Station>
      // The callback reads the lateinit adapter only when a gesture happens, so it is safe to
      // create it before the adapter is assigned two lines below.
      val callback = createSwipeCallback()
      val touchHelper = ItemTouchHelper(callback)
      touchHelper.attachToRecyclerView(this)

      // Long-press dragging is turned off in the callback, so handing the helper to the adapter is
      // the only route by which a drag can start.
      this@EditFavoritesActivity.adapter = EditFavoriteAdapter(this@EditFavoritesActivity, stations, touchHelper)
      // Inside run, the bare adapter is the RecyclerView's property, while the qualified one is
      // the activity's field.
      adapter = this@EditFavoritesActivity.adapter
      // The empty message is set only at creation, so swiping away the last item does not show it.
      if(stations.isEmpty()) {
        this@EditFavoritesActivity.findViewById<TextView>(R.id.edit_tv_empty).visibility = View.VISIBLE
      }
    }


  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    menuInflater.inflate(R.menu.edit_fav, menu)

    // This relies on the save entry being the first item in the edit_fav menu; the span covers the
    // whole title to color it red.
    val item = menu.getItem(0)
    val s = SpannableString(getString(R.string.save))
    s.setSpan(ForegroundColorSpan(Color.RED), 0, s.length, 0)
    item.title = s

    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.save_fav -> {
        saveFavorites()
        true
      }
      android.R.id.home -> {
        if (hasChanges) {
          showSaveDialog()
        } else {
          onBackPressed()
        }
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onBackPressed() {
    if (hasChanges) {
      showSaveDialog()
    } else {
      super.onBackPressed()
    }
  }

  private fun saveFavorites() {
    RadioManager.getInstance().saveFavorites(this, adapter.getItems())
    Toast.makeText(this, R.string.saved, Toast.LENGTH_LONG).show()
    finish()
  }

  private fun createSwipeCallback(): ItemTouchHelper.Callback {
    // Up and down directions drive reordering, and left or right swipes delete a row.
    return object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
      override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        hasChanges = true
        return true
      }

      override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // The row fades as it is swiped. For example, dX of -270 on a 1080-pixel-wide list gives
        // an alpha of 0.75.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) viewHolder.itemView.alpha = 1 - Math.abs(dX) / recyclerView.width
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
      }

      override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.removeItem(viewHolder.adapterPosition)
        hasChanges = true
      }

      override fun isLongPressDragEnabled(): Boolean {
        return false
      }
    }
  }

  /**
   * The dialog cannot be cancelled, so the user must choose: yes saves and closes, and no closes
   * and discards the edits.
   */
  private fun showSaveDialog() = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
    .setMessage(R.string.save_changes)
    .setCancelable(false)
    .setPositiveButton(R.string.yes_caps) { _, _ -> saveFavorites() }
    .setNegativeButton(R.string.no_caps) { _, _ -> finish() }
    .show()
}

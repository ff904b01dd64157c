/*
 * Binds each row of an AccountViewData to a list item with a title, a value field and an edit
 * icon, and reports clicks and text edits to the handler the fragment assigns. Item views are
 * recycled, so each bind resets the row-specific state. The text watcher is attached once per
 * inflated view and finds its current row through the field's tag.
 */
package com.zenvozo.kadastr.account.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.zenvozo.ade.ui.adapter.BaseAdapter
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.entity.AccountViewData
import com.zenvozo.kadastr.account.entity.AccountViewDataRow
import com.zenvozo.kadastr.account.presenter.IAccountViewHandler

internal class AccountListAdapter
        (data: AccountViewData, context: Context) : BaseAdapter() {

    // -----------------------------------------------------------------------------------
    // region Private Fields --------------------------------------------------------------
    private val _data: AccountViewData
    private val _layoutInflater: LayoutInflater
    // endregion



    // -----------------------------------------------------------------------------------
    // region Creation --------------------------------------------------------------------
    init {
        _data = data
        _layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
    // endregion



    // -----------------------------------------------------------------------------------
    // region Public Fields ---------------------------------------------------------------
    var handler: IAccountViewHandler? = null
    // Exposed so the fragment can inflate its list header and footer with the same inflater.
    val layoutInflater: LayoutInflater
        get() = this._layoutInflater
    // endregion

    // -----------------------------------------------------------------------------------
    // region BaseAdapter -----------------------------------------------------------------
    override fun getCount(): Int = this._data.rows.size
    override fun getItem(position: Int): Any? = this._data.rows.get(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // Reuses a recycled view when one is given. Otherwise it inflates without attaching to the
        // parent, because the AdapterView adds the view itself.
        val view = convertView ?: this._layoutInflater.inflate(R.layout.frg_account_list_item, parent, false)
        val row = this._data.rows[position]
        val titleView = view.findViewById<View>(R.id.frg_account_list_item_title_view) as TextView
        val detailView = view.findViewById<View>(R.id.frg_account_list_item_detail_view) as EditText
        val editView = view.findViewById<ImageView>(R.id.frg_account_list_item_edit_view)

        val isEditable = row.rowType.isEditable
        // INVISIBLE rather than GONE keeps the icon's space so editable and read-only rows line
        // up. Disabling the field blocks typing in read-only rows.
        editView.visibility = if (!isEditable) View.INVISIBLE else View.VISIBLE
        detailView.isEnabled = isEditable
        // Set again on every bind so the captured row and field match this position. Clicks on
        // read-only rows do nothing. On editable rows a click focuses the field with the caret at
        // the end, then notifies the handler.
        view.setOnClickListener { _: View? ->
            if (!row.rowType.isEditable) return@setOnClickListener
            detailView.requestFocus()
            detailView.setSelection(detailView.text.length)
            this.handler?.accountViewRowViewDidClick(row)
            Unit
        }
        titleView.text = row.rowType.title
        // setText fires any attached TextWatcher, so binding a recycled view reports the bound
        // value to the handler as an edit. The watcher reads the bound row from the field's tag.
        detailView.tag = row
        detailView.setText(row.currentValue)
        // A recycled view already carries its watcher, so adding another here would make each
        // keystroke reach the handler once per bind.
        if (convertView == null) {
            detailView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                    var charSequence = charSequence
                    // A null sequence is reported as an empty string.
                    if (charSequence == null) {
                        charSequence = ""
                    }
                    this@AccountListAdapter.handler?.accountViewEditTextShouldBeChanged(charSequence.toString(), detailView.tag as AccountViewDataRow)
                }

                override fun afterTextChanged(editable: Editable?) {

                }
            })
        }
        return view
    }
    // endregion
}

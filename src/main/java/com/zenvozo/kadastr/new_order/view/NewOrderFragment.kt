/*
 * Shows the new-order screen: an expandable list of order types and feature attributes, a
 * make-order button and a back button, all driven by an INewOrderViewHandler. onCreate builds the
 * handler and adapter, onFindViews wires the list and its footer, and onPostFindViews passes
 * entity to the handler. The handler then fills the list through newOrderViewApply and toggles the
 * footer and the modal progress. Selection changes mutate the items in place and only need the
 * adapter refreshed.
 */
package com.zenvozo.kadastr.new_order.view

import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.new_order.NewOrderBuilder
import com.zenvozo.kadastr.new_order.entity.INewOrderViewItem
import com.zenvozo.kadastr.new_order.entity.NewOrderViewData
import com.zenvozo.kadastr.new_order.presenter.INewOrderViewHandler
import com.zenvozo.kadastr.ui.Activity

@Layout(layoutName = "frg_new_order")
internal class NewOrderFragment<DEActivity : Activity> : DEFragment<DEActivity>(), INewOrderView<DEActivity> {

    private var _listView: ExpandableListView? = null
    private var _footerView: View? = null
    private var _progressDialog: MaterialDialog? = null
    private var _adapter: NewOrderAdapter? = null

    /**
     * Must be set before the views are found, because it is handed to the handler in
     * onPostFindViews; a null value is passed on as is.
     */
    var entity: CadastreFeature? = null
    var handler: INewOrderViewHandler? = null

    /**
     * Each call returns a new builder.
     */
    fun getBuilder(): NewOrderBuilder<DEActivity> {
        return NewOrderBuilder<DEActivity>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The handler is created before any view exists, so the later lifecycle steps that call it
        // have a target.
        handler = getBuilder().createViewHandler(this)

        _adapter = NewOrderAdapter(activity)
    }

    override fun onFindViews() {
        super.onFindViews()

        _listView = findViewById<View>(R.id.frg_new_order_list) as? ExpandableListView
        // The footer is inflated and added only when the list does not already contain one, so
        // finding views again does not add a second footer.
        _footerView = _listView?.findViewById(R.id.frg_order_list_footer)

        if (_footerView == null) {
            //Inflate footer
            val footer = layoutInflater?.inflate(R.layout.frg_order_list_footer, null)
            _listView?.addFooterView(footer)
            _footerView = footer

            // The footer starts invisible rather than gone, so its space stays reserved while it
            // is hidden.
            setExtendingProgressHidden(true)
        }

        _listView?.setAdapter(_adapter)
    }

    override fun onSetListeners() {
        super.onSetListeners()

        findViewById<View>(R.id.frg_new_order_back_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        findViewById<View>(R.id.new_order_make)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                handler?.newOrderViewMakeDidClick()
            }
        })

        _listView?.setOnChildClickListener(object : ExpandableListView.OnChildClickListener{
            override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                //Deselect all items of the group and select the clicked one
                val group = _adapter?.getGroup(groupPosition)
                // A missing group yields an empty list, so the loop and the selection below do
                // nothing.
                val groupItems = group?.all ?: ArrayList<INewOrderViewItem>()
                for (item in groupItems) {
                    item.newOrderViewItemIsSelected = false
                }

                // E.g. with three items and child 1 clicked, items 0 and 2 become unselected and
                // item 1 becomes selected, which leaves one selection per group.
                val item = group?.get(childPosition)
                item?.newOrderViewItemIsSelected = true

                _adapter?.notifyDataSetChanged()

                // Returning true marks the click as handled.
                return true
            }
        })
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        handler?.newOrderViewDidLoad(entity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The handler is told only after the fragment's own teardown.
        handler?.newOrderViewOnDestroy()
    }

    override fun dismiss() {
        //Notify the handler before dismissing
        handler?.newOrderViewWillBeDismissed()

        super.dismiss()
    }

    private fun setExtendingProgressHidden(extendingProgressHidden: Boolean){
        _footerView?.visibility = if (extendingProgressHidden) View.INVISIBLE else View.VISIBLE
    }

    //INewOrderView interface
    override val newOrderViewFragment: DEFragment<DEActivity>?
        get() = this

    /**
     * Adds the types group before the attributes group, so types appear first.
     */
    override fun newOrderViewApply(viewData: NewOrderViewData) {
        _adapter?.add(viewData.typesGroup)
        _adapter?.add(viewData.attrsGroup)

        //Expand all
        val groupCount = _adapter?.groupCount ?: 0
        // With no groups, the range 0..-1 is empty and nothing is expanded.
        for (i in 0..groupCount-1){
            _listView?.expandGroup(i)
        }

        //Disable group click
        _listView?.setOnGroupClickListener { parent, v, groupPosition, id -> true }
        // Removes the expand indicator, since the groups stay expanded.
        _listView?.setGroupIndicator(null)
    }

    override fun newOrderViewSetExtendingProgressHidden(progressHidden: Boolean) {
        setExtendingProgressHidden(progressHidden)
    }

    override fun newOrderViewSetModalProgressHidden(progressHidden: Boolean) {
        if (progressHidden) {
            // Hiding cancels the dialog but keeps the instance, so the next show reuses it.
            _progressDialog?.cancel()
        } else {
            // Without a context, no dialog is shown.
            val context = getContext() ?: return

            if (_progressDialog != null) {
                _progressDialog?.show()
                return
            }

            // Creates an indeterminate dialog that the user cannot cancel, so it stays until the
            // handler hides it.
            _progressDialog = MaterialDialog.Builder(context)
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .cancelable(false)
                    .show()
        }
    }

    override fun newOrderViewReload() {
        // Only rebinds the existing rows from the items' current state.
        _adapter?.notifyDataSetChanged()
    }
}

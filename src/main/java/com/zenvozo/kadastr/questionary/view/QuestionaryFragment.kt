/*
 * Shows a questionnaire as a list of answers the user can tick and send. onCreate gets a handler
 * from the builder and creates the adapter, onFindViews attaches the adapter to the list, and
 * onPostFindViews reports the load to the handler with the current content. questionaryViewApply
 * stores the content and fills the caption, the detail text and the adapter. Taps change
 * isSelected directly on the items of that shared content and then refresh the list. Send, back
 * and dismiss are forwarded to the handler.
 */
package com.zenvozo.kadastr.questionary.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.ade.ui.view.list.vertical.ListView
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.questionary.QuestionaryBuilder
import com.zenvozo.kadastr.questionary.entity.QuestionsContent
import com.zenvozo.kadastr.questionary.presenter.IQuestionaryViewHandler

@Layout(layoutName = "frg_questionary")
open class QuestionaryFragment <DEActivity: com.zenvozo.kadastr.ui.Activity> :
    DEFragment<DEActivity>(),
    IQuestionaryView<DEActivity>
{
    open var handler: IQuestionaryViewHandler?                  = null
    open var content: QuestionsContent? = null


    private val    _isMultiChoice: Boolean
        /**
         * Multi-choice only when type is exactly "multiselect"; any other value or no content
         * means single choice.
         */
        get         () = content?.type == "multiselect"

    private var     _listView   : ListView? = null
    private var     _adapter    : QuestionaryAdapter?       = null
    private var     _detailView : TextView?                 = null

    /**
     * Called once from onCreate; being open, a subclass can return a different builder and so a
     * different handler.
     */
    open fun getBuilder(): QuestionaryBuilder<DEActivity>{
        return QuestionaryBuilder<DEActivity>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = getBuilder()
        handler = builder.createViewHandler(this)

        // Created before views are found, so onFindViews can attach it to the list.
        _adapter = QuestionaryAdapter(activity as Context)
    }

    override fun onFindViews() {
        super.onFindViews()

        _listView = findViewById(R.id.frg_questionary_list) as? ListView
        _detailView = findViewById(R.id.frg_questionary_detail) as? TextView

        // The detail text lives in a list header when the layout has no own detail view
        if (_detailView == null) {
            // Inflated with no parent and then added as a list header, so the detail text scrolls
            // with the items.
            val header = layoutInflater.inflate(R.layout.frg_questionary_header,null)
            _listView?.addHeaderView(header)
            _detailView = header.findViewById(R.id.frg_questionary_detail)
        }
        _listView?.adapter = _adapter
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)

        // Content may still be null at this point and is passed on unchanged.
        handler?.questionaryViewDidLoad(content)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSetListeners() {
        super.onSetListeners()

        // Goes through dismiss(), so the handler is told before the screen closes.
        findViewById<View>(R.id.frg_questionary_back_button).setOnClickListener { dismiss() }

        findViewById<View>(R.id.frg_questionary_header_send).setOnClickListener {
            handler?.questionaryViewDidSendClicked()
        }

        // Positions are shifted by the list header, when one was added; a tap on it chooses
        // nothing.
        _listView?.setOnItemClickListener { _, _, i, _ ->
            val position = i - (_listView?.headerViewsCount ?: 0)
            if (position < 0) return@setOnItemClickListener
            toggleSelection(position)
            // Refreshes every row, because single choice may have cleared other items.
            _adapter?.notifyDataSetChanged()
        }
    }

    override fun dismiss() {
        // Runs before super.dismiss(), while the fragment is still shown.
        handler?.questionaryViewWillBeDismissed()
        super.dismiss()
    }

    private fun toggleSelection (position: Int){
        // Without content the list is empty and the tap is ignored.
        val items = content?.items ?: ArrayList()
        val isMultiChoice = _isMultiChoice

        // Single choice clears all items before toggling. With A selected, tapping B leaves only B
        // selected; tapping A again clears A and then sets it back to true, so a tap cannot
        // deselect in this mode.
        if (!isMultiChoice) {
            for (item in items) {
                item.isSelected = false
            }
        }

        // An out-of-range position is ignored, although in single choice the clearing above has
        // already run.
        if (position >= items.size) return
        val item = items[position]

        val selected = item.isSelected ?: false
        item.isSelected = !selected
    }

    /**
     * Interface implementation
     */
    override fun getQuestionaryViewFragment(): DEFragment<DEActivity> {
        return this
    }

    override fun questionaryViewApply(content: QuestionsContent) {
        this.content = content

        // Looked up on every apply; a layout without this view just skips the caption.
        val captionText = findViewById(R.id.frg_questionary_header_text) as? TextView
        captionText?.text = content.caption

        val detailTextValue = content.detail ?: ""
        _detailView?.text   = detailTextValue

        // The header is hidden when detail is null or empty, and shown otherwise.
        val header = _listView?.findViewById<View>(R.id.frg_questionary_list_header)
        if (detailTextValue.isEmpty()) {
            header?.visibility = View.GONE
        } else {
            header?.visibility = View.VISIBLE
        }

        val items = content.items ?: ArrayList()
        // Set before setAll, so rows are drawn with the right background for the mode.
        _adapter?.isMultiChoice = _isMultiChoice
        _adapter?.setAll(items)
    }

    override fun questionaryViewDismiss() {
        dismiss()
    }
}

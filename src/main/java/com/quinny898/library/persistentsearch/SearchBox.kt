/*
 * A horizontal bar, built in code, holding a single-line text field that takes the free width and
 * a clear button that shows only while there is text. Every edit goes through afterTextChanged: it
 * sets the clear button's visibility and then, unless the silent flag from setSearchString is set,
 * opens the search, gives the filter the lower-cased term, reports the term and refilters.
 * updateResults rebuilds the inner adapter's rows from searchables, filter and ranging. The list
 * view itself is only attached, shown and hidden by the caller. isOpen pairs the callbacks: one
 * onSearchOpened and one onSearchClosed per open and close cycle.
 */
package com.quinny898.library.persistentsearch

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

/**
 * A search field. Typing reports the term to the [SearchListener] (onSearchTermChanged), the
 * keyboard's search or enter key submits it (onSearch), and a tap on a result in the list given to
 * [addResultListView] picks that result (onSearchClick). The results are the searchables the
 * [SearchFilter] lets through for the current term, in the order of the [Ranging].
 */
class SearchBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * onSearchOpened fires only on the first touch or edit while closed, and onSearchClosed only
     * from closeSearch while open.
     */
    interface SearchListener {
        fun onSearchOpened()
        fun onSearchClosed()
        /** The typed text as a VOID result: its title is the term as typed. */
        fun onSearchTermChanged(result: SearchResult?)
        fun onSearch(searchTerm: SearchResult)
        fun onSearchClick(result: SearchResult)
    }

    /**
     * Used as the comparator of sortedWith, which is stable, so results that compare equal keep
     * their order in searchables.
     */
    interface Ranging {
        fun compare(lhs: SearchResult, rhs: SearchResult): Int
    }

    /**
     * With no filter set, every searchable is kept.
     */
    interface SearchFilter {
        /** True keeps the result; the term is lower-cased. */
        fun onFilter(searchResult: SearchResult, searchTerm: String): Boolean
        /** Told the lower-cased term before each change is reported and the results are ranked. */
        fun setSearchTerm(searchTerm: String)
    }

    private val editText = EditText(context)
    private val clearButton = ImageView(context)
    /**
     * One transparent drawable, shared by every term result handed to the listener.
     */
    private val termIcon = ColorDrawable(Color.TRANSPARENT)
    private val adapter = ResultAdapter()
    private var resultList: ListView? = null
    private var listener: SearchListener? = null
    private var filter: SearchFilter? = null
    private var ranging: Ranging? = null
    /**
     * Never null: setSearchables turns a null list into an empty one and drops null entries.
     */
    private var searchables: List<SearchResult> = emptyList()
    private var isOpen = false
    /** Set while the text is changed from code, so no term change is reported. */
    private var silent = false

    /**
     * Read from the field on every use, so it always matches what is on screen.
     */
    private val term: String
        get() = editText.text.toString()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        editText.apply {
            setSingleLine()
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0)
            // Opened by the user's touch or typing, not by focus the window hands out by itself.
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) openSearch()
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // places the cursor.
                false
            }
            // Handles both the keyboard's action key and a hardware Enter, which arrives as a key
            // event whose action id need not be search or done.
            setOnEditorActionListener { _, actionId, event ->
                val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || enter) {
                    // A hardware Enter sends a down and an up event, and only the down submits, so
                    // one press searches once; both are consumed by returning true.
                    if (event == null || event.action == KeyEvent.ACTION_DOWN) submit()
                    true
                } else false
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable) {
                    // Set before the silent check, so text set from code also shows or hides the
                    // clear button.
                    clearButton.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                    if (silent) return
                    // The filter learns the term before the listener hears it and before
                    // updateResults asks the filter, so filtering always sees the new term.
                    openSearch()
                    filter?.setSearchTerm(s.toString().lowercase())
                    listener?.onSearchTermChanged(SearchResult(s.toString(), termIcon))
                    updateResults()
                }
            })
        }
        // A width of 0 with weight 1 gives the field whatever the clear button leaves.
        addView(editText, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        clearButton.apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            visibility = View.GONE
            // Not silent, so clearing counts as an edit: the listener gets an empty term and the
            // results are refiltered.
            setOnClickListener { editText.setText("") }
        }
        addView(clearButton, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /** Shows the results in this list (hidden until [showResults]); a tap on one picks it. */
    fun addResultListView(list: ListView) {
        resultList = list
        list.adapter = adapter
        // The list stays hidden until showResults, even after updateResults fills it.
        list.visibility = View.GONE
        list.setOnItemClickListener { _, _, position, _ ->
            hideKeyboard()
            // The position indexes adapter.items as last set by updateResults.
            listener?.onSearchClick(adapter.getItem(position))
        }
    }

    fun setSearchFilter(filter: SearchFilter?) {
        this.filter = filter
        // Gives a newly set filter the current term at once, so it matches text typed before it
        // was installed.
        filter?.setSearchTerm(term.lowercase())
    }

    fun setRanging(ranging: Ranging?) {
        // Takes effect at the next updateResults; rows already shown are not re-sorted.
        this.ranging = ranging
    }

    fun setSearchListener(listener: SearchListener?) {
        this.listener = listener
    }

    /** Puts the text in the field without reporting it as typed. */
    fun setSearchString(text: String?) {
        // With silent set, afterTextChanged only updates the clear button: nothing is opened,
        // reported or refiltered.
        silent = true
        editText.setText(text ?: "")
        // Puts the cursor after the new text.
        editText.setSelection(editText.text.length)
        silent = false
        // The filter is brought up to date, but the rows change only when updateResults is called.
        filter?.setSearchTerm(term.lowercase())
    }

    fun setSearchables(list: List<SearchResult?>?) {
        searchables = list?.filterNotNull() ?: emptyList()
    }

    /** Filters and ranks the searchables for the current term and shows them in the list. */
    fun updateResults() {
        val lowerTerm = term.lowercase()
        // Example: with the term "Ab", the filter is asked about each searchable with "ab"; with
        // no filter, all of them stay.
        val shown = searchables.filter { filter?.onFilter(it, lowerTerm) ?: true }
        // Copied into a local value because a mutable property cannot be smart-cast to non-null
        // inside the lambda.
        val ranging = ranging
        // With no ranging the rows keep the searchables' order; otherwise they are sorted into a
        // new list, and searchables itself is left untouched.
        adapter.items = if (ranging == null) shown else shown.sortedWith { a, b -> ranging.compare(a, b) }
        adapter.notifyDataSetChanged()
    }

    fun showResults() {
        resultList?.visibility = View.VISIBLE
    }

    fun hideResults() {
        resultList?.visibility = View.GONE
    }

    /** Hides the results and the keyboard and leaves the field; the text stays. */
    fun closeSearch() {
        hideResults()
        hideKeyboard()
        editText.clearFocus()
        // A second closeSearch still hides everything but does not report the close again.
        if (isOpen) {
            isOpen = false
            listener?.onSearchClosed()
        }
    }

    private fun openSearch() {
        if (isOpen) return
        isOpen = true
        listener?.onSearchOpened()
    }

    private fun submit() {
        // A blank or whitespace-only term submits nothing; a submitted term keeps its surrounding
        // spaces in the title.
        if (TextUtils.isEmpty(term.trim())) return
        hideKeyboard()
        listener?.onSearch(SearchResult(term, termIcon))
    }

    private fun hideKeyboard() {
        // A missing input method service just skips the hide.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /** One row per result: its icon, its title and, below, its description. */
    private inner class ResultAdapter : BaseAdapter() {
        /**
         * Replaced whole by updateResults, which then calls notifyDataSetChanged.
         */
        var items: List<SearchResult> = emptyList()

        override fun getCount() = items.size
        override fun getItem(position: Int) = items[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Every row comes from newRow with the same child layout, so a recycled row can be
            // cast and refilled.
            val row = convertView as LinearLayout? ?: newRow(parent.context)
            val result = items[position]
            (row.getChildAt(0) as ImageView).setImageDrawable(result.icon)
            val texts = row.getChildAt(1) as LinearLayout
            (texts.getChildAt(0) as TextView).text = result.toString()
            // Empty parts are dropped: descriptions "A" and "" give "A", "A" and "B" give "A, B",
            // and two empty ones hide the second line.
            val description = listOf(result.description, result.description2).filter { it.isNotEmpty() }.joinToString(", ")
            (texts.getChildAt(1) as TextView).apply {
                text = description
                visibility = if (description.isEmpty()) View.GONE else View.VISIBLE
            }
            return row
        }

        private fun newRow(context: Context): LinearLayout {
            // On an xhdpi screen the density is 2, so the padding is 16 px and the icon 64 px
            // square.
            val dp = resources.displayMetrics.density
            val pad = (8 * dp).toInt()
            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(pad, pad, pad, pad)
            }
            val iconSize = (32 * dp).toInt()
            row.addView(ImageView(context), LayoutParams(iconSize, iconSize).apply { rightMargin = pad })
            val texts = LinearLayout(context).apply { orientation = VERTICAL }
            // Title line at 16 sp; the description line below it is 12 sp.
            texts.addView(TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) })
            texts.addView(TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f) })
            row.addView(texts, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            return row
        }
    }
}

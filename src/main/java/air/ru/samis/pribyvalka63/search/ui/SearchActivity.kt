/*
 * Adds a persistent search box to a sliding map screen and fills it with fast suggestions from a
 * loader. When the term changes, the loader restarts with needAddress false and the result list is
 * shown. When a term is submitted, the panel collapses, the term goes to the map fragment, which
 * must be a SearchMapFragment, the loader restarts with needAddress true, and the list is hidden.
 * mRequest holds the latest request so that LoaderCallback can drop results for older terms.
 * onCreate must set mLoaderManager before any search callback arrives.
 */
package air.ru.samis.pribyvalka63.search.ui

import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.search.FastSearchLoader
import air.ru.samis.pribyvalka63.ui.SlidingMapActivity
import android.os.Bundle
import android.view.View
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.quinny898.library.persistentsearch.SearchBox
import com.quinny898.library.persistentsearch.SearchResult
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.util.Random

abstract class SearchActivity : SlidingMapActivity(), SearchBox.SearchListener {

    /**
     * Assigned in onCreate; initFastLoaderIfNeeded dereferences it with !!.
     */
    private var mLoaderManager: LoaderManager? = null
    /**
     * Latest term sent to the loader; onLoadFinished shows only results whose term equals this
     * title.
     */
    private var mRequest: SearchResult? = null

    /**
     * One PriorityRanging instance serves as both the filter and the ranking for the box.
     */
    private fun initSearchBox() {
        binding.searchBox.addResultListView(binding.results)
        val priorityRanging = SearchResult.PriorityRanging()
        binding.searchBox.setSearchFilter(priorityRanging)
        binding.searchBox.setRanging(priorityRanging)
        binding.searchBox.setSearchListener(this)
    }

    /**
     * Stores the request, then restarts a loader under an id from 1051 to 1060, since nextInt(10)
     * yields 0 to 9. Consecutive calls can get different ids, so loads for earlier terms may still
     * finish later. forceLoad starts loading at once.
     */
    private fun initFastLoaderIfNeeded(request: SearchResult?, needAddress: Boolean) {
        mRequest = request
        //запустим загрузчик быстрого поиска
        mLoaderManager!!.restartLoader(
            Random().nextInt(10) + 1051, Bundle(),
            LoaderCallback(request, needAddress)
        ).forceLoad()
    }

    /**
     * Results that arrive while the box is not VISIBLE are dropped.
     */
    private val isSearchBoxVisible: Boolean
        get() = binding.searchBox.visibility == View.VISIBLE

    /**
     * Clear the search string in the search box.
     */
    protected fun clearSearch() {
        binding.searchBox.setSearchString("")
    }

    /**
     * Enable the search box.
     */
    protected fun enableSearch() {
        binding.searchBox.visibility = View.VISIBLE
    }

    /**
     * Hide the search box.
     */
    fun hideSearchBox() {
        binding.searchBox.closeSearch()
    }

    /**
     * While the result list is visible, Back closes the search instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (binding.results!!.visibility == View.VISIBLE) {
            binding.searchBox.closeSearch()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any search callback, because every loader restart goes through this
        // manager.
        mLoaderManager = supportLoaderManager
        initSearchBox()
    }

    override fun onResume() {
        super.onResume()
        currentFocus?.clearFocus()
    }

    override fun onSearch(searchTerm: SearchResult) {
        state = SlidingUpPanelLayout.PanelState.COLLAPSED
        (getOrCreateMapFragment() as SearchMapFragment).onSearch(searchTerm)
        // Submitted terms load with needAddress true; typed terms load with false.
        initFastLoaderIfNeeded(searchTerm, true)
        binding.searchBox.hideResults()
    }

    override fun onSearchClosed() {
        // The guard keeps closing from creating the fragment; the nullable cast with ?. skips the
        // call when mapFragment is null.
        if (isMapFragmentCreated) {
            (mapFragment as SearchMapFragment?)?.onSearchClosed()
        }
    }

    override fun onSearchOpened() {
        // Opening expands the panel, and the fragment redraws its search markers.
        state = SlidingUpPanelLayout.PanelState.EXPANDED
        if (isMapFragmentCreated) {
            (mapFragment as SearchMapFragment?)?.onSearchOpened()
        }
    }

    override fun onSearchTermChanged(result: SearchResult?) {
        initFastLoaderIfNeeded(result, false)
        binding.searchBox.showResults()
        // Only a non-empty title clears isSearchInFavorOnly on the shared GeolocationHelper; a
        // null or empty title leaves it unchanged.
        if (result != null && result.title.length != 0) {
            GeolocationHelper.getInstance().isSearchInFavorOnly = false
        }
    }

    //Результат быстрого поиска вместе с исходным запросом
    class LoadingResult {
        /**
         * The query the list was loaded for, compared with mRequest's title on delivery.
         */
        @JvmField
        var term: String? = null
        @JvmField
        var list: List<SearchResult?>? = null
    }

    //Колбэки загрузчика быстрого поиска
    inner class LoaderCallback(
        private val term: SearchResult?,
        private val needAddress: Boolean
    ) : LoaderManager.LoaderCallbacks<LoadingResult> {

        /**
         * Each callback carries its own term and needAddress into the new FastSearchLoader.
         */
        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<LoadingResult> {
            return FastSearchLoader(
                this@SearchActivity, term,
                needAddress
            )
        }

        override fun onLoadFinished(loader: Loader<LoadingResult>, data: LoadingResult) {
            // Results arriving after the search box is hidden, or for a term other than the
            // current request's title (or with no current request), are ignored.
            if (isSearchBoxVisible) {
                //показываем только результаты для актуального запроса
                if (data.term != null && data.term == mRequest?.title) {
                    // Replaces the suggestions, then refreshes the visible list.
                    binding.searchBox.setSearchables(data.list)
                    binding.searchBox.updateResults()
                }
            }
        }

        override fun onLoaderReset(loader: Loader<LoadingResult>) = Unit
    }
}

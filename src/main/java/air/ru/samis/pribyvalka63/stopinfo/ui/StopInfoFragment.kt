/*
 * Shows the arrival list for one stop, identified by an id passed through the fragment arguments.
 * After onCreateView creates the binding, init builds the list header, loads the stop from the
 * database and wires the favourite toggle. It then loads routes through the stop in the background
 * and subscribes to arrival updates for the stop's KS_ID. Results return through
 * onArrivalInfoReceived, which feeds the adapter and stops the refresh spinner. Polling runs only
 * between onResume and onPause, and onDestroy unsubscribes.
 */
package air.ru.samis.pribyvalka63.stopinfo.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.tosapi.ArrivalApiAsyncCtrl
import air.ru.samis.pribyvalka63.databinding.FStopInfoBinding
import air.ru.samis.pribyvalka63.stopinfo.ArrivalInfoListener
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.ArrivalStopInfo
import air.ru.samis.pribyvalka63.ui.UiUtils
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont
import air.ru.samis.pribyvalka63.ui.routes.RoutesLineView
import air.ru.samis.pribyvalka63.ui.routes.RoutesListView.RouteListViewData

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ToggleButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Collections

/**
 * The fragment is itself the Runnable posted to the swipe layout, so removeCallbacks(this) can
 * cancel a spinner start that has not run yet.
 */
class StopInfoFragment : Fragment(),
        SwipeRefreshLayout.OnRefreshListener,
        ArrivalInfoListener, Runnable {

    /**
     * Assigned in onCreateView, so init and every callback that touches it must run after that.
     */
    private lateinit var binding: FStopInfoBinding

    /**
     * Assigned only when the argument id is positive. Otherwise it stays uninitialized, and no
     * arrival subscription or spinner is started.
     */
    private lateinit var stop: Stop
    protected lateinit var title: TextView
    protected lateinit var lblRoutesThrough: TextView
    protected lateinit var stopDirectionView: TextView
    protected lateinit var routesLineView: RoutesLineView
    protected lateinit var cmdFavor: ToggleButton

    /**
     * Left unset when init returns early without an activity, which is why onDestroy checks
     * isInitialized.
     */
    private lateinit var mAdapter: ArrivalListAdapter

    protected fun init() {
        // Holds minus the start time, so adding nanoTime later gives the elapsed time. For
        // example, -5_000_000_000 + 5_012_000_000 = 12_000_000 ns, logged as 12.0 ms.
        val start = -System.nanoTime()
        var hostActivity: Activity? = null
        if (activity == null) {
            return
        } else {
            hostActivity = activity
        }
        mAdapter = ArrivalListAdapter(hostActivity)

        val swipeRefresh = binding.layoutStopInfoSwipeRefresh

        swipeRefresh.setOnRefreshListener(this)

        val res = resources

        val inf = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)
        // Inflated with no parent because the list adds it as a header view, not the layout.
        val headerView = (inf as LayoutInflater).inflate(R.layout.v_stop_info_header, null, false)

        cmdFavor = headerView.findViewById(R.id.cmdStopInfoFavor)
        lblRoutesThrough = headerView.findViewById(R.id.lblStopInfoHeaderRoutesThrough)


        lblRoutesThrough.setOnClickListener(object : View.OnClickListener {

            // Starts false to match the GONE routes line and the collapsed arrow set below. Each
            // click flips it after choosing the animation.
            private var expanded = false

            override fun onClick(v: View) {
                var drawableID: Int
                if (expanded) {
                    UiUtils.AnimationHelper.collapse(routesLineView)
                    drawableID = R.drawable.arrow_spoiler

                } else {
                    UiUtils.AnimationHelper.expand(routesLineView)
                    drawableID = R.drawable.arrow_spoiler_exp

                }
                lblRoutesThrough.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableID, 0)
                expanded = !expanded
            }
        })

        title = headerView.findViewById(R.id.stop_title)
        lblRoutesThrough.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_spoiler, 0);

        stopDirectionView = headerView.findViewById(R.id.stop_direction)
        routesLineView = headerView.findViewById(R.id.routesLine)

        routesLineView.visibility = View.GONE

        binding.routeListView.addHeaderView(headerView)

        // This empty view's minimum height acts as a gap between the stop header and the first
        // arrival row.
        val listHeader = View(getActivity())
        listHeader.minimumHeight = Math.round(res.getDimension(R.dimen.arrival_list_margin_top))
        binding.routeListView.addHeaderView(listHeader)

        binding.routeListView.divider = res.getDrawable(R.drawable.list_element_divider_inset)
        binding.routeListView.dividerHeight = Math.round(res.getDimension(R.dimen.list_divider_height))
        // With this off, no divider is drawn after the two header views.
        binding.routeListView.setHeaderDividersEnabled(false)
        binding.routeListView.adapter = mAdapter

        val font = OpenSansFont.getInstance()
        font.apply(title)
        font.apply(binding.stopTitleHeader)

        stopDirectionView.setTextAppearance(getActivity(), R.style.ArrivalHeaderStopDescriptionFont)

        font.apply(stopDirectionView, 2)
        font.apply(binding.stopDirectionHeader, 2)


        // A missing id reads as 0 and stops init here. A positive id with no stop in the database
        // makes the !! below throw.
        val stopID = requireArguments().getInt(STOP_ID_EXTRA)
        if (stopID <= 0) {
            return
        }
        stop = DataBase.getInstance().getStop(stopID)!!

        // Shows the spinner on a later frame. If arrival data arrives first, the callback removes
        // this pending run.
        swipeRefresh.post(this)

        val transType = TransType.getTransMaskForStop(stop)

        cmdFavor.isChecked = stop.inFavor
        // The toggle's view id is replaced with the stop id, which the listener then reads back
        // from button.id.
        cmdFavor.id = stop.KS_ID
        cmdFavor.setOnCheckedChangeListener({ button, isChecked: Boolean ->
            val db= DataBase.getInstance();
            // Writes and reports a change only when the stored value differs from the new state.
            if(db.isInFavor(button.id) != isChecked) {
                db.setFavor(button.id, isChecked);

                // Установка статуса изменения избранного
                requireActivity().setResult(1);
            }
        })

        stopDirectionView.text = res.getString(R.string.stopDirection,
                stop.adjacentStreet, stop.direction)

        binding.stopDirectionHeader.setText(res.getString(R.string.stopDirection,
                stop.adjacentStreet, stop.direction))

        // Color resources read as text have the form #AARRGGBB. Dropping the first three
        // characters removes the alpha for use in HTML, so "#FF112233" becomes "#112233".
        val captionColor = "#" + res.getString(R.color.stopCaptionColor).substring(3)
        val transColor = "#" + res.getString(R.color.stopTransTypeColor).substring(3)
        val transTypes = TransType.getTransTypesDescription(mask = transType)

        val titleCaption: String
        // When the stop's mask has no transport types, the caption without the type part is used.
        if (transTypes.isEmpty()) {
            titleCaption = res.getString(R.string.stopEmptyCaption,
                    captionColor, stop.title.toUpperCase())
        } else {
            titleCaption = res.getString(R.string.stopCaption,
                    captionColor, stop.title.toUpperCase(), transColor, transTypes)
        }

        title.text = Html.fromHtml(titleCaption)
        // The same HTML caption fills both the list header title and the fixed header above the
        // list.
        binding.stopTitleHeader.setText(Html.fromHtml(titleCaption))


        // Runs on the shared thread pool so the route query stays off the main thread.
        RoutesListLoader()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stop.KS_ID)

        ArrivalApiAsyncCtrl.instance.subscribeStopArrivalInfoListener(this, stop.KS_ID)

        Log.e("init", ((start + System.nanoTime()) / 1000000.0).toString())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        init()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FStopInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Unsubscribing here stops later arrival callbacks from reaching this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        ArrivalApiAsyncCtrl.instance.unsubscribeArrivalInfoListener(this)
        if (::mAdapter.isInitialized) mAdapter.stopRotation()
    }

    override fun onResume() {
        super.onResume()
        // Updates are polled only while the fragment is resumed.
        ArrivalApiAsyncCtrl.instance.startArrivalInfoUpdate()
    }

    override fun onPause() {
        super.onPause()
        ArrivalApiAsyncCtrl.instance.stopArrivalInfoUpdate()
        // Clears any spinner left running when no arrival result came back before pausing.
        binding.layoutStopInfoSwipeRefresh.isRefreshing = false
    }

    /**
     * The swipe layout shows its own spinner here, and onArrivalInfoReceived hides it.
     */
    override fun onRefresh() {
        ArrivalApiAsyncCtrl.instance.forceArrivalUpdate()
    }

    override fun onStartLoading() {
    }

    /**
     * Either info or e may be null, and the adapter receives both to choose what to show.
     */
    override fun onArrivalInfoReceived(info: ArrivalStopInfo?, e: Exception?) {
        Log.e("StopInfoFragment", "onArrivalInfoReceived")
        binding.layoutStopInfoSwipeRefresh.removeCallbacks(this)
        binding.layoutStopInfoSwipeRefresh.isRefreshing = false

        mAdapter.setData(info, e)
        mAdapter.notifyDataSetChanged()
    }

    override fun run() {
        // После запуска обновления запускаем кольцо бесконечной перезагрузки
        binding.layoutStopInfoSwipeRefresh.isRefreshing = true
    }

    fun setHeaderAlpha(alpha: Float) {
        binding.headerContent.alpha = alpha
        // Below the 0.1 threshold the header becomes INVISIBLE, so it keeps its space. For
        // example, alpha 0.05 hides it and 0.5 shows it.
        binding.headerContent.visibility = if (alpha > 0.1f) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Inner, so onPostExecute can reach routesLineView on the main thread.
     */
    private inner class RoutesListLoader : AsyncTask<Int, Void, RouteListViewData>() {

        override fun doInBackground(vararg params: Int?): RouteListViewData {

            // Expects exactly one non-null stop id in params.
            val routes = DataBase.getInstance().getRoutesThroughStop(ksId = params[0]!!)

            val data = RouteListViewData()
            routes.forEach {
                // Each route goes into the bucket chosen by getIndex. Each bucket is then sorted
                // by the routes' natural order.
                data.routes[RouteListViewData.getIndex(it)].add(it)
            }
            data.routes.forEach {
                Collections.sort(it)
            }

            return data
        }

        override fun onPostExecute(routeData: RouteListViewData) {
            super.onPostExecute(routeData)
            routesLineView.data = routeData
            // Kept hidden after loading; only the header toggle expands it.
            routesLineView.visibility = View.GONE

        }

    }

    companion object {

        /**
         * Key shared by instance(), which writes the id, and init(), which reads it.
         */
        private val STOP_ID_EXTRA = "idExtra"

        /**
         * Creates the fragment with the stop id in its arguments so init can read it.
         */
        fun instance(stopID: Int): StopInfoFragment {
            val info = StopInfoFragment()
            val args = Bundle()
            args.putInt(STOP_ID_EXTRA, stopID)
            info.arguments = args
            return info
        }
    }
}

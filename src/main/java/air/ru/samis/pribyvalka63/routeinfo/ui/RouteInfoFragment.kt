/*
 * Shows one route's directions with their stop lists and, when opened for a single vehicle, keeps
 * refreshing that vehicle's arrival timing. onCreateView inflates the binding, then
 * onActivityCreated runs init, which reads the arguments, loads directions and stops from DataBase
 * and shows the static list for the selected direction. In TRANSPORT mode onResume fires
 * InitLoaderTask, which restarts loader 106; onLoadFinished rebuilds RouteInfoData with the timing
 * and posts the task again after UPDATE_ARRIVAL_INTERVAL, and onError posts it too, so loading
 * repeats until onPause destroys the loader and drops the pending task. init must run before
 * onResume and onPause, which dereference mInitLoaderTask and mLoaderManager.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui

import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.callbacks.common.ErrorReporter
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.tosapi.ArrivalApiAsyncCtrl
import air.ru.samis.pribyvalka63.databinding.FRouteInfoBinding
import air.ru.samis.pribyvalka63.routeinfo.RouteInfoData
import air.ru.samis.pribyvalka63.routeinfo.RouteInfoLoader
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.arrival.TimingTransport

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

class RouteInfoFragment : Fragment(), LoaderManager.LoaderCallbacks<TimingTransport>,
    ChooseDirectionView.OnDirectionChangeListener, ErrorReporter {

    /**
     * Directions of the route, index-aligned with stops: entry i of stops holds the stop list of
     * routes[i].
     */
    private lateinit var routes: Array<Route>
    private lateinit var binding: FRouteInfoBinding
    private val mHandler: Handler = Handler()
    private var mInitLoaderTask: Runnable? = null
    private val stops: MutableList<List<Stop>> = ArrayList()
    private var mMode: Mode? = null
    private var mData: RouteInfoData? = null
    private var mTimingTransport: TimingTransport? = null
    /**
     * Vehicle whose timing is requested; it stays 0 in ROUTE mode because instanceForRoute puts no
     * extraHullno and getInt then returns its default of 0.
     */
    private var hullNo: Int = 0
    private var mLoaderManager: LoaderManager? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    protected fun init() {
        // A missing extraMode throws here; both factory methods set it.
        mMode = Mode.valueOf(arguments!!.getString("extraMode")!!)
        hullNo = arguments!!.getInt("extraHullno")
        val krId = arguments!!.getInt("extraKR_ID")
        mInitLoaderTask = InitLoaderTask()
        mLoaderManager = activity!!.supportLoaderManager

        // The listener is attached while mData is still null, so any callback triggered by
        // changeDirection below returns early in onDirectionChange.
        binding.directionView.setOnDirectionChangeListener(this)
        routes = DataBase.getInstance().getAllDirections(krId)

        // With no directions the method stops before mData is built; mInitLoaderTask is already
        // set, so onResume can still start loads, while updateData and onDirectionChange do
        // nothing.
        if (routes.isEmpty()) {
            return
        }

        for (i in routes.indices) {
            // One stop list per direction, in the same order; a null result becomes an empty list
            // so the indices stay aligned with routes.
            stops.add(DataBase.getInstance().getRouteCircuitStops(routes[i].KR_ID) ?: emptyList())
        }

        binding.routeTitle.text = (TransType.getTransTypeName(
            routes[0].transportTypeID,
            routes[0].affiliationID
        ) + " " + routes[0].number).toUpperCase()
        binding.directionView.setFirstDirTitle(routes[0].direction)

        if (routes.size > 1) {
            binding.directionView.setSecondDirTitle(routes[1].direction)
            // Opening on the second direction's KR_ID selects index 1 before the list is filled,
            // so the first setData below shows that direction.
            if (krId == routes[1].KR_ID) {
                binding.directionView.changeDirection(1)
            }
        } else {
            binding.directionView.hideSecondDirection()
        }

        mData = RouteInfoData(routes, stops)
        binding.routeListView.setData(mData!!.info[binding.directionView.currentIndex])
        binding.routeListView.visibility = View.VISIBLE
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FRouteInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object {

        fun instanceForRoute(krId: Int): RouteInfoFragment {
            val fragment = RouteInfoFragment()
            val args = Bundle()
            args.putInt("extraKR_ID", krId)
            args.putString("extraMode", Mode.ROUTE.name)
            fragment.arguments = args
            return fragment
        
        }

        fun instanceForTransport(krId: Int, hullNo: Int): RouteInfoFragment {
            val fragment = RouteInfoFragment()
            val args = Bundle()
            args.putInt("extraKR_ID", krId)
            args.putInt("extraHullno", hullNo)
            args.putString("extraMode", Mode.TRANSPORT.name)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<TimingTransport> {
        return RouteInfoLoader(TransArrival63App.appContext, args, this)
    }

    override fun onLoadFinished(
        loader: Loader<TimingTransport>,
        timingTransport: TimingTransport?
    ) {
        // A null result is dropped without posting the next load, so refreshing stops until the
        // next onResume.
        if (timingTransport == null) {
            return
        }
        mTimingTransport = timingTransport
        updateData()
        if (mData != null) {
            Log.d("RouteInfoFragment", "Loaded $mData")
        }
        // Reposting the task here is what makes the loading periodic: each finished load schedules
        // the next one.
        mHandler.postDelayed(mInitLoaderTask!!, ArrivalApiAsyncCtrl.UPDATE_ARRIVAL_INTERVAL.toLong())
        Log.e("onLoadFinished", "")
    }

    private fun initLoader(hullNo: Int) {
        if (mLoaderManager == null) {
            return
        }
        // restartLoader replaces any earlier load under id 106, the same id onPause destroys, and
        // forceLoad starts it right away.
        mLoaderManager!!.restartLoader(
            106,
            RouteInfoLoader.prepareArgs(Bundle(), hullNo),
            this
        ).forceLoad()
    }

    private fun updateData() {
        // isAdded guards against a load finishing after the fragment has left its activity.
        if (mTimingTransport == null || !isAdded || routes.isEmpty()) {
            return
        }
        // The timing is applied to whichever direction is currently selected in directionView.
        mData = RouteInfoData(routes, stops, mTimingTransport!!, hullNo)
        binding.routeListView.setData(mData!!.info[binding.directionView.currentIndex])
    }

    override fun onPause() {
        super.onPause()
        if (Mode.TRANSPORT == mMode) {
            mLoaderManager!!.destroyLoader(106)
            mHandler.removeCallbacks(mInitLoaderTask!!)
        }
    }

    override fun onResume() {
        super.onResume()
        if (Mode.TRANSPORT == mMode) {
            // Runs the first load at once instead of waiting one interval.
            mInitLoaderTask!!.run()
        }
    }

    override fun onLoaderReset(loader: Loader<TimingTransport>) {

    }

    /**
     * position is the direction index; the host activity must implement OnDirectionChangeListener
     * and is passed that direction's KR_ID, not the index.
     */
    override fun onDirectionChange(position: Int) {
        if (mData == null) {
            return
        }
        val info = mData!!.info[position]
        binding.routeListView.setData(info)
        (activity as ChooseDirectionView.OnDirectionChangeListener?)!!
            .onDirectionChange(mData!!.info[position].KR_ID)
    }

    /**
     * A failed load is retried after the same interval as a successful one, so polling continues
     * after errors.
     */
    override fun onError(error: Exception) {
        Toast.makeText(context, "Exception " + error.localizedMessage, Toast.LENGTH_SHORT).show()
        mHandler.postDelayed(
            mInitLoaderTask!!,
            ArrivalApiAsyncCtrl.UPDATE_ARRIVAL_INTERVAL.toLong()
        )

    }

    /**
     * Inner so it reads the hullNo field as it is when the task runs.
     */
    private inner class InitLoaderTask internal constructor() : Runnable {
        override fun run() {
            initLoader(hullNo)
        }
    }
}

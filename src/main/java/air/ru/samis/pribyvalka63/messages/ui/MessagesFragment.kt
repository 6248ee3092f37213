/*
 * Shows the messages tab, where user messages, nearby monuments and nearby tours are merged into
 * one sorted list, with pull-to-refresh and an empty-state text. When the tab is shown, messages
 * passed in the activity intent switch on urgent mode and are shown as they are. With no such
 * messages, the tab subscribes to location updates, and each fix requests user messages from the
 * API and searches the local database for monuments and tours near that point. API results come
 * back through onUserMessagesReceive or onError, which stop the spinner and toggle the empty text.
 * The adapter holds the three source lists, rebuilds the merged list on every data change and
 * passes location fixes to the rows it created.
 */
package air.ru.samis.pribyvalka63.messages.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.parsers.JsonParser
import air.ru.samis.pribyvalka63.backend.tosapi.ApiAsync
import air.ru.samis.pribyvalka63.databinding.FMessagesBinding
import air.ru.samis.pribyvalka63.messages.ShownMessageMarker
import air.ru.samis.pribyvalka63.messages.ShownMessagesHandler
import air.ru.samis.pribyvalka63.messages.callbacks.UserMessagesListener
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.Tour
import air.ru.samis.pribyvalka63.ui.landing.tabs.AbsTabFragment

import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.io.Serializable
import java.text.ParseException
import java.util.ArrayList
import java.util.Collections

import org.json.JSONException

class MessagesFragment : AbsTabFragment(), UserMessagesListener, INavigation.LocationListener,
    SwipeRefreshLayout.OnRefreshListener {
    private var adapter: MessagesListAdapter? = null
    private lateinit var binding: FMessagesBinding

    /**
     * True while messages from the intent are shown; onLocationChanged then does nothing, so
     * location fixes cannot replace them. Only onRefresh clears it.
     */
    private var modeUrgent = false

    private fun showAbout(view: View) {
        val builder = AlertDialog.Builder(context)
        builder.setView(R.layout.message_about)
        val message = TextView(builder.context)
        message.setText(R.string.app_description)
        message.autoLinkMask = Linkify.WEB_URLS
        builder.show()
    }

    private fun showAddMessageScreen(view: View) {
        AddMessageActivity.startMe(activity!!)
    }

    override fun getTabName(): Analytics.ActivityTags {
        return Analytics.ActivityTags.TAB_MESSAGES
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init needs both the binding from onCreateView and a context, so it runs here, after both
        // exist.
        init(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.f_messages, container, false)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the three source lists, not the merged items; init restores them, and the merged
        // list is built from them on the adapter's next data change.
        outState.putSerializable("monuments", adapter!!.monuments as Serializable)
        outState.putSerializable("messages", adapter!!.messages as Serializable)
        outState.putSerializable("tours", adapter!!.tours as Serializable)
    }

    override fun onTabHidden() {
        // Stops location fixes while the tab is hidden.
        NavFactory.navigation.unsubscribe(this)
    }

    override fun onTabShown() {
        val activity = activity ?: return
        val intent = activity.getIntent()
        val messageExtra: Any? = intent.getSerializableExtra("message")
        // Checked in order: a single "message" extra (a UserMessage object or a JSON string), then
        // a "messages" list, and only otherwise a location subscription.
        val msgs = intent.getSerializableExtra("messages") as MutableList<UserMessage>?
        if (messageExtra != null) {
            if (messageExtra is UserMessage) {
                modeUrgent = true
                onUserMessagesReceive(arrayListOf(messageExtra))
            } else if (messageExtra is String) {
                // A JSON or parse error is only logged; urgent mode stays off and no location
                // subscription is made.
                try {
                    val message = JsonParser.parseMessage(messageExtra)
                    if (message != null) {
                        modeUrgent = true
                        onUserMessagesReceive(arrayListOf(message))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            // Removes "message" so the next show does not replay it; the "messages" extra stays
            // and is shown again each time the tab is shown.
            activity.getIntent().removeExtra("message")
        } else if (msgs != null) {
            modeUrgent = true
            onUserMessagesReceive(msgs)
        } else {
            NavFactory.navigation.subscribe(this)
        }
    }

    override fun onUserMessagesReceive(userMessages: MutableList<UserMessage>) {
        adapter!!.setUserMessages(userMessages)
        // The empty text shows only when the merged list of messages, monuments and tours is
        // empty.
        binding.scrMessagesEmpty.visibility = if (adapter!!.count > 0) View.GONE else View.VISIBLE
        binding.layoutMessagesRefresh.isRefreshing = false
    }

    override fun onError(error: Exception) {
        binding.scrMessagesEmpty.visibility = if (adapter!!.count > 0) View.GONE else View.VISIBLE
        binding.layoutMessagesRefresh.isRefreshing = false
    }

    override fun onLocationChanged(location: Location) {
        val activity = activity
        // Location callbacks can arrive after the fragment is detached or while the activity
        // finishes; those fixes are dropped.
        if (activity == null || !isAdded) {
            return
        }
        if (activity.isFinishing) {
            return
        }
        if (modeUrgent) return
        // Hides the empty text and starts the spinner until the API answers.
        binding.scrMessagesEmpty.visibility = View.GONE
        binding.layoutMessagesRefresh.isRefreshing = true
        adapter!!.onLocationChanged(location)
        // Runs asynchronously; the answer comes back to this fragment through
        // onUserMessagesReceive or onError.
        ApiAsync.getUserMessagesAsync(this, location.latitude, location.longitude, CommonUtils.deviceID, 1000)
        val mons =
            DataBase.getInstance().searchMonumentsNearMe(location.latitude, location.longitude, 600)
        val tours = DataBase.getInstance().searchToursNearMe(
            location.latitude,
            location.longitude,
            600
        )
        adapter!!.setMonumentsAndTours(mons, tours)
    }

    /**
     * Pull-to-refresh drops urgent mode and reloads from the last known location. With no location
     * known, nothing is requested: the spinner stops and an empty list shows the empty text.
     */
    override fun onRefresh() {
        modeUrgent = false
        val location = NavFactory.currentLocation
        if (location != null) {
            onLocationChanged(location)
        } else {
            binding.scrMessagesEmpty.visibility = if (adapter!!.count > 0) View.GONE else View.VISIBLE
            binding.layoutMessagesRefresh.isRefreshing = false
        }
    }

    /**
     * Returns early when no context is attached, which leaves the adapter null.
     */
    protected fun init(savedInstanceState: Bundle?) {
        val ctx = context
        if (ctx == null) return
        adapter = MessagesListAdapter(ctx)
        if (savedInstanceState != null) {
            val mons = savedInstanceState.getSerializable("monuments")
            // Restored lists are assigned without a rebuild, so they appear only after the next
            // data change fills the merged list.
            if (mons != null) adapter!!.monuments = mons as List<Monument>
            val msgs = savedInstanceState.getSerializable("messages")
            if (msgs != null) adapter!!.messages = msgs as MutableList<UserMessage>
            val tours = savedInstanceState.getSerializable("tours")
            if (tours != null) adapter!!.tours = tours as List<Tour>
        }
        binding.lstMessages.adapter = adapter
        binding.cmdMessagesAdd.setOnClickListener(View.OnClickListener { view: View -> showAddMessageScreen(view) })
        binding.txtMessagesAbout.setOnClickListener(View.OnClickListener { view: View -> showAbout(view) })
        binding.layoutMessagesRefresh.setOnRefreshListener(this)
        binding.lblMessagesEmpty.movementMethod = LinkMovementMethod.getInstance()
        // The empty-state text is HTML whose links can be tapped through LinkMovementMethod.
        binding.lblMessagesEmpty.text = Html.fromHtml(getString(R.string.messagesDescr))
    }

    /**
     * Keeps messages, monuments and tours as separate lists plus one merged list of ItemAround
     * entries that backs every position. As the ShownMessageMarker, it lets message rows mark an
     * entry as shown.
     */
    private class MessagesListAdapter(private val context: Context) : BaseAdapter(),
        INavigation.LocationListener, ShownMessageMarker {
        /**
         * Rebuilt from the three source lists in notifyDataSetChanged; getCount and every position
         * refer to this list.
         */
        private val items: ArrayList<ItemAround> = ArrayList<ItemAround>()
        internal var monuments: List<Monument> = ArrayList()
        internal var tours: List<Tour> = ArrayList()
        internal var messages: MutableList<UserMessage> = ArrayList()

        /**
         * Every row view created in getView, kept so location fixes can be forwarded to it;
         * entries are never removed.
         */
        private val views: ArrayList<INavigation.LocationListener>

        init {
            views = ArrayList()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(i: Int): ItemAround {
            // A null slot triggers a rebuild, and a placeholder is returned with empty text and
            // zero coordinates, distance and id.
            if (items[i] == null) {
                notifyDataSetChanged()
                // Empty placeholder for a stale position
                return object : ItemAround {
                    override fun getUrl(): String {
                        return ""
                    }

                    override fun getDescription(): String {
                        return ""
                    }

                    override fun getLatitude(): Double {
                        return 0.0
                    }

                    override fun getLongitude(): Double {
                        return 0.0
                    }

                    override fun getDist(): Int {
                        return 0
                    }

                    override fun getTitle(): String {
                        return ""
                    }

                    override fun getId(): Int {
                        return 0
                    }

                    // The placeholder counts as equal to any other item.
                    override fun compareTo(o: Any?): Int {
                        return 0
                    }
                }
            }
            return items[i]
        }

        override fun getItemId(i: Int): Long {
            return getItem(i).id.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 is for user messages and 1 for every other item. This must agree with
            // getViewTypeCount returning 2, so that the list recycles a view only into a row of
            // the same type and the casts in getView hold.
            return if (items[position] is UserMessage) {
                0
            } else {
                1
            }
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View? {
            var view : View? = view
            when (getItemViewType(position)) {
                0 -> {
                    val mview: MessageView
                    if (view == null) {
                        // The message row gets this adapter as its marker, so it can call
                        // setShown.
                        mview = MessageView.instance(context, this)
                        views.add(mview)
                        view = mview
                    } else {
                        mview = view as MessageView
                    }
                    mview.setData(getItem(position) as UserMessage)
                    // Set again on each bind, because a recycled view moves to other positions.
                    mview.tag = position
                }
                1 -> {
                    val miview: ItemAroundView<ItemAround>
                    if (view == null) {
                        miview = ItemAroundView.instance(context)
                        views.add(miview)
                        view = miview
                    } else {
                        miview = view as ItemAroundView<ItemAround>
                    }
                    miview.setData(getItem(position))
                }
            }
            return view
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        override fun notifyDataSetChanged() {
            // Example: 2 messages, 1 monument and no tours give 3 entries. Null entries are
            // skipped, and the kinds can interleave once the list is sorted.
            items.clear()
            for (msg in messages) {
                if (msg != null) items.add(msg)
            }
            for (mon in monuments) {
                if (mon != null) items.add(mon)
            }
            for (tour in tours) {
                if (tour != null) items.add(tour)
            }
            // The order comes from each item's compareTo.
            Collections.sort(items)
            super.notifyDataSetChanged()
        }

        override fun onLocationChanged(location: Location) {
            for (view in views) {
                view.onLocationChanged(location)
            }
        }

        fun setMonumentsAndTours(monuments: List<Monument>?, tours: List<Tour>?) {
            // A null list becomes an empty one, so the rebuild loops always have a list to read.
            this.monuments = if (monuments == null) ArrayList() else monuments
            this.tours = if (tours == null) ArrayList() else tours
            notifyDataSetChanged()
        }

        fun setUserMessages(msg: MutableList<UserMessage>?) {
            // The given list is kept, not copied, so removals in setShown also change the caller's
            // list.
            messages = if (msg == null) ArrayList() else msg
            notifyDataSetChanged()
        }

        override fun setShown(position: Int) {
            // Example: position 2 holds a message with id 7. The handler records 7 as shown, the
            // first message with id 7 is removed and the merged list shrinks by one.
            val id = getItem(position).id
            ShownMessagesHandler.getInstance().setShown(id)
            for (i in messages.indices) {
                if (messages[i].id == id) {
                    messages.removeAt(i)
                    notifyDataSetChanged()
                    // Stops after the first match, because removing an entry shifts the indices.
                    break
                }
            }
        }
    }

    companion object {
        /**
         * Returns a new fragment with no arguments.
         */
        fun instance(): MessagesFragment {
            return MessagesFragment()
        }
    }
}

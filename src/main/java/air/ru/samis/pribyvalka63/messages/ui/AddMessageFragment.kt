/*
 * Builds a user message from typed text, a chosen lifetime and one linking target (a map point, a
 * stop or a vehicle), then posts it through ApiAsync. After the activity is created, init wires
 * the views and calls onLocationSelect with the current position. That links the message to those
 * coordinates, starts async lookups of the nearest address and surrounding transport, and takes
 * the closest stop from the local database. The async results come back through onAddressUpdate
 * and onTransportLoaded, while onStopSelect and onTransportSelect switch the linking from outside.
 * userMessage.linking has one slot, which whichever linking call ran last overwrites, and
 * linkingType records its kind.
 */
package air.ru.samis.pribyvalka63.messages.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.backend.callbacks.AddressUpdateListener
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.GeolocationHelper
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.tosapi.ApiAsync
import air.ru.samis.pribyvalka63.databinding.FAddMessageBinding
import air.ru.samis.pribyvalka63.messages.callbacks.SendUserMessageListener
import air.ru.samis.pribyvalka63.messages.callbacks.TransportOnMapListener
import air.ru.samis.pribyvalka63.messages.entities.CoordsLinking
import air.ru.samis.pribyvalka63.messages.entities.LatLngLinking
import air.ru.samis.pribyvalka63.messages.entities.StopLinking
import air.ru.samis.pribyvalka63.messages.entities.TransportLinking
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.pathfind.ui.PathFindFragment
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop
import air.ru.samis.pribyvalka63.stopinfo.entities.Transport
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont
import air.ru.samis.pribyvalka63.ui.landing.tabs.AbsTabFragment

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.model.LatLng

import java.util.Collections

/**
 * The fragment is the listener for its own views, the duration dialog and both lookups, so the two
 * onClick overloads are told apart only by parameter type: a View click or a dialog item index.
 */
class AddMessageFragment : Fragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener,
    AddressUpdateListener,
    AddMessageDataCallback,
    TransportOnMapListener,
    DialogInterface.OnClickListener {
    /**
     * Registered only between onStart and onStop, filtered on
     * PathFindFragment.BROADCAST_DEST_COORDS.
     */
    private val receiver = AbsTabFragment.CoordsReceiver()
    /**
     * Closest stop found by updateLabels, or null when the search returned none; onCheckedChanged
     * opens the map picker instead of linking when this is null.
     */
    private var stop: Stop? = null
    /**
     * Closest vehicle from onTransportLoaded or the one passed to onTransportSelect;
     * initWithTransport dereferences it with !!, so it must be set first.
     */
    private var transport: Transport? = null
    /**
     * Assigned in init, so any use before onActivityCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userMessage: UserMessage
    private lateinit var binding: FAddMessageBinding
    /**
     * Filled from R.array.durations; the dialog's chosen index is used for both this array and
     * DURATION_VALUES, so the two must stay the same length and order.
     */
    private lateinit var DURATION_LABELS: Array<String>
    /**
     * Lifetime in seconds, added to the creation time when sending; starts at 3600.
     */
    private var duration = DURATION_VALUES[0]
    /**
     * Replaces the single linking slot with a coordinate link and sets linkingType 3.
     */
    private fun initWithLocation(latLng: LatLng) {
        userMessage.linkingType = 3
        userMessage.linking[0] = CoordsLinking(latLng.latitude, latLng.longitude, 200)
    }

    /**
     * Sets linkingType 2 using the vehicle's position at the moment of the call, not a live
     * position.
     */
    private fun initWithTransport() {
        userMessage.linkingType = 2
        userMessage.linking[0] =
            TransportLinking(transport!!.lat, transport!!.lng, transport!!.hullNo)
    }

    private fun registerReceiver(receiver: BroadcastReceiver?) {
        val filter = IntentFilter(PathFindFragment.BROADCAST_DEST_COORDS)
        activity?.registerReceiver(receiver, filter)
    }

    /**
     * Item picks arrive in onClick(DialogInterface, Int) because this fragment is passed as the
     * item listener.
     */
    private fun selectTime() {
        val build = AlertDialog.Builder(activity)
        build.setTitle(R.string.lblAddMessageDuration)
        build.setItems(DURATION_LABELS, this)
        val dialog = build.create()
        dialog.show()
    }

    /**
     * Trims the text, rejects an empty message, stamps author, times and status, then shows
     * progress and disables Send until the post succeeds or fails.
     */
    private fun sendMessage() {
        var msg: CharSequence = binding.txtAddMessageText.text.toString()
        // strip leading and trailing whitespace and control characters
        var isSpace = false
        var st = 0
        var end = msg.length - 1
        // Two-phase scan: st advances past characters with code 32 or less until a visible one
        // flips isSpace, then end moves back the same way and stops at the next visible one. For "
        // hi \n", st ends at 2 and end at 3, giving "hi". All-blank input ends with st past end,
        // giving an empty string.
        while (st <= end) {
            val ch = if (isSpace) msg[end] else msg[st]
            if (ch.code <= 32) {
                if (isSpace) end-- else st++
            } else if (!isSpace) isSpace = true else break
        }
        msg = msg.subSequence(st, end + 1)
        userMessage.text = msg.toString()
        // An empty message after trimming only shows a toast; no request is made and the button
        // stays enabled.
        if (userMessage.text == "") {
            Toast.makeText(activity, R.string.emptyMessage, Toast.LENGTH_SHORT).show()
            return
        }
        binding.pbarAddMessage.visibility = View.VISIBLE
        binding.cmdAddMessageSend.isEnabled = false
        userMessage.authorDeviceId = CommonUtils.deviceID
        // Seconds since the epoch, truncated to Int.
        userMessage.creationTimestamp = (System.currentTimeMillis() / 1000).toInt()
        // For example, creation 1000 with the 7200 option gives expiry 8200.
        userMessage.expireTimestamp = userMessage.creationTimestamp + duration
        userMessage.statusType = 2
        val listener = object : SendUserMessageListener {
            override fun onMessagePosted(message: UserMessage) {
                try {
                    // Lets the Toast work if the callback runs on a thread without a Looper;
                    // prepare throws when the thread already has one, and that is swallowed.
                    Looper.prepare()
                } catch (ignored: Exception) {
                }
                Toast.makeText(
                    TransArrival63App.appContext,
                    R.string.messageSent,
                    Toast.LENGTH_SHORT
                ).show()
                // On success the host activity is closed, so this screen is not shown again.
                activity?.finish()
            }

            override fun onError(error: Exception) {
                // Restores the controls so the user can retry after a failed post.
                binding.pbarAddMessage.visibility = View.GONE
                binding.cmdAddMessageSend.isEnabled = true
                try {
                    Looper.prepare()
                } catch (ignored: Exception) {
                }
                Toast.makeText(TransArrival63App.appContext, R.string.Error, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        ApiAsync.sendUserMessageAsync(listener, userMessage)
    }

    private fun unregisterReceiver(receiver: BroadcastReceiver?) {
        activity?.unregisterReceiver(receiver)
    }

    /**
     * The address and transport lookups are async and land in onAddressUpdate and
     * onTransportLoaded; the stop search runs synchronously on the database here.
     */
    private fun updateLabels(latLng: LatLng) {
        ApiAsync.getNearestAddressAsync(
            latLng.latitude,
            latLng.longitude,
            resources.getString(R.string.lang),
            this@AddMessageFragment
        )
        ApiAsync.getSurroundingTransportAsync(latLng.latitude, latLng.longitude, this)
        val stops = DataBase.getInstance().searchStopsNearMe(latLng.latitude, latLng.longitude, 500)
        // Fills each stop's dist, which the sort below relies on; ascending order puts the nearest
        // stop at index 0.
        GeolocationHelper.calcDistFromMe(stops)
        Collections.sort(stops) { lhs, rhs -> lhs.dist - rhs.dist }
        val s: String
        // No stop nearby clears the field and label, so choosing the stop option later opens the
        // map instead.
        if (stops.isEmpty()) {
            stop = null
            s = ""
        } else {
            stop = stops[0]
            s = stop!!.title + " " + stop!!.adjacentStreet + " " + stop!!.direction
        }
        binding.lblAddMessageStop.text = s
    }

    /**
     * Label reads type name, route number, ": ", model, " | ", state number; an unknown route
     * leaves the number out.
     */
    private fun updateTransportLabel() {
        binding.lblAddMessageTransport.text = if (transport == null) "" else {
            var route = DataBase.getInstance().getRoute(transport!!.KR_ID)
            var num = if (route == null) "" else route.getNumber()
            TransType.getTransTypeName(transport!!.transIndex) + num + ": " + transport!!.model + " | " + transport!!.stateNumber
        }
    }

    /**
     * Needs binding from onCreateView and an attached activity; two labels are looked up on the
     * activity rather than through the binding.
     */
    protected fun init() {
        DURATION_LABELS = resources.getStringArray(R.array.durations)
        userMessage = UserMessage()
        userMessage.linking = arrayOfNulls<LatLngLinking>(1)
        binding.pbarAddMessage.visibility = View.GONE
        binding.lblAddMessageTime.setText(DURATION_LABELS[0])
        val font = OpenSansFont.getInstance()
        font.apply(binding.lblAddMessageAddress)
        font.apply(binding.lblAddMessageStop)
        font.apply(binding.lblAddMessageTransport)
        font.apply(binding.lblAddMessageTime)
        font.apply(binding.optAddMessageLinkingAddr)
        font.apply(binding.optAddMessageLinkingStop)
        font.apply(binding.optAddMessageLinkingTrans)
        font.apply(binding.cmdAddMessageSend)
        font.apply(activity!!.findViewById<TextView>(R.id.lblAddMessageHowManyTime))
        font.apply(activity!!.findViewById<TextView>(R.id.lblAddMessageWhatHappened))
        binding.lblAddMessageAddress.setOnClickListener(this)
        binding.lblAddMessageStop.setOnClickListener(this)
        binding.lblAddMessageTime.setOnClickListener(this)
        binding.lblAddMessageTransport.setOnClickListener(this)
        binding.cmdAddMessageSend.setOnClickListener(this)
        binding.optAddMessageLinkingAddr.setOnClickListener(this)
        binding.optAddMessageLinkingTrans.setOnClickListener(this)
        binding.optAddMessageLinkingStop.setOnClickListener(this)
        // The form always starts linked to the current position, with the address option checked.
        onLocationSelect(NavFactory.currentLatLng)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override fun onAddressUpdate(address: String) {
        binding.lblAddMessageAddress.text = address
    }

    /**
     * For stop or vehicle with no known candidate, opens the map picker (mode 2 or 3) and returns
     * without relinking; otherwise relinks at once. The mode switch happens only when Google Play
     * services are available.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val ca = activity as AddMessageActivity
        when (checkedId) {
            R.id.optAddMessageLinkingAddr -> {
                initWithLocation(NavFactory.currentLatLng)
                if (TransArrival63App.checkGoogleApiAvailability()) ca.setMode(1)
            }

            R.id.optAddMessageLinkingStop -> if (stop == null) {
                if (TransArrival63App.checkGoogleApiAvailability()) ca.openMap(
                    2,
                    this
                ) else Toast.makeText(ca, R.string.gpServicesNotFound, Toast.LENGTH_SHORT)
                    .show()
                return
            } else {
                onStopSelect(stop!!)
                if (TransArrival63App.checkGoogleApiAvailability())
                    ca.setMode(2)
            }

            R.id.optAddMessageLinkingTrans -> if (transport == null) {
                if (TransArrival63App.checkGoogleApiAvailability()) ca.openMap(
                    3,
                    this
                ) else Toast.makeText(ca, R.string.gpServicesNotFound, Toast.LENGTH_SHORT).show()
                return
            } else {
                initWithTransport()
                if (TransArrival63App.checkGoogleApiAvailability()) ca.setMode(3)
            }
        }
    }

    /**
     * which indexes both DURATION_LABELS and DURATION_VALUES.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        binding.lblAddMessageTime.text = DURATION_LABELS[which]
        duration = DURATION_VALUES[which]
    }

    override fun onClick(v: View) {
        val ca = activity as AddMessageActivity
        when (v.id) {
            R.id.lblAddMessageAddress -> {
                if (TransArrival63App.checkGoogleApiAvailability()) {
                    ca.openMap(1, this)
                } else {
                    Toast.makeText(ca, R.string.gpServicesNotFound, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.lblAddMessageStop -> {
                if (TransArrival63App.checkGoogleApiAvailability()
                ) ca.openMap(2, this
                ) else Toast.makeText(
                    ca,
                    R.string.gpServicesNotFound,
                    Toast.LENGTH_SHORT
                ).show()
            }
            R.id.lblAddMessageTransport -> {
                if (TransArrival63App.checkGoogleApiAvailability()
                ) ca.openMap(3, this
                ) else Toast.makeText(
                    ca,
                    R.string.gpServicesNotFound,
                    Toast.LENGTH_SHORT
                ).show()
            }
            R.id.lblAddMessageTime -> selectTime()
            R.id.cmdAddMessageSend -> {
                sendMessage()
                // Runs right after sendMessage returns, including when it returned early on empty
                // text or before the post has completed.
                NavFactory.navigation.unfreezeLocation()
            }
            // Radio clicks are routed here and handled by the group's currently checked id,
            // reusing onCheckedChanged.
            R.id.optAddMessageLinkingAddr, R.id.optAddMessageLinkingStop, R.id.optAddMessageLinkingTrans -> onCheckedChanged(
                binding.grpAddMessageRoot,
                binding.grpAddMessageRoot.checkedRadioButtonId
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        binding = FAddMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Lookup errors are ignored; the affected labels keep their previous text.
     */
    override fun onError(error: Exception) {}
    /**
     * Checks the address option, relinks the message to latLng and refreshes the address, stop and
     * transport labels around it.
     */
    fun onLocationSelect(latLng: LatLng) {
        binding.optAddMessageLinkingAddr.isChecked = true
        initWithLocation(latLng)
        updateLabels(latLng)
    }

    override fun onStart() {
        super.onStart()
        registerReceiver(receiver)
    }

    /**
     * No loading indicator is shown for the lookups.
     */
    override fun onStartLoading() {}
    override fun onStop() {
        super.onStop()
        unregisterReceiver(receiver)
    }

    /**
     * Sets linkingType 1, linking by the stop's KS_ID and coordinates, and updates its label and
     * radio button.
     */
    fun onStopSelect(stop: Stop) {
        userMessage.linkingType = 1
        userMessage.linking[0] = StopLinking(stop.latitude, stop.longitude, stop.KS_ID)
        binding.lblAddMessageStop.text =
            stop.title + " " + stop.adjacentStreet + " " + stop.direction
        binding.optAddMessageLinkingStop.isChecked = true
    }

    /**
     * Linear search for the vehicle nearest NavFactory.currentLatLng; an empty list leaves
     * transport null and the label unchanged. The message linking is not changed here.
     */
    override fun onTransportLoaded(transports: List<Transport>) {
        val coords = NavFactory.currentLatLng
        transport = null
        var dist = Double.MAX_VALUE
        for (transport in transports) {
            val d = GeolocationHelper.getDistBetween(
                coords.latitude,
                coords.longitude,
                transport.lat,
                transport.lng
            )
            if (d < dist) {
                this@AddMessageFragment.transport = transport
                dist = d
            }
        }
        if (transport != null) updateTransportLabel()
    }

    /**
     * Makes the given vehicle the linking target and refreshes its label.
     */
    fun onTransportSelect(transport: Transport) {
        this.transport = transport
        binding.optAddMessageLinkingTrans.isChecked = true
        initWithTransport()
        updateTransportLabel()
    }

    companion object {
        /**
         * Seconds for 1, 2, 6, 12 and 24 hours.
         */
        private val DURATION_VALUES = intArrayOf(3600, 7200, 21600, 43200, 86400)
        fun instance(): AddMessageFragment {
            return AddMessageFragment()
        }
    }
}

/*
 * Renders one UserMessage as a list tile showing the author, text, creation and expiry times, vote
 * counts and distance to the nearest linked point. The companion's instance() inflates the layout
 * and injects the ShownMessageMarker; onFinishInflate binds views and wires listeners, then
 * setData fills them and setMode switches between the list-tile and bare appearance. A vote click
 * sends ApiAsync.voteForMessageAsync with this view as listener, and onVoteResult or onError later
 * updates counts, button state and the local DataBase. The field voteConfirm carries the vote
 * direction from onClick to onVoteResult, and the author icons are cached in the companion for all
 * instances.
 */
package air.ru.samis.pribyvalka63.messages.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.TransArrival63App
import air.ru.samis.pribyvalka63.backend.CommonUtils
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.db.DataBase
import air.ru.samis.pribyvalka63.backend.geolocation.INavigation
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.backend.tosapi.ApiAsync
import air.ru.samis.pribyvalka63.databinding.VMessageBinding
import air.ru.samis.pribyvalka63.messages.ShownMessageMarker
import air.ru.samis.pribyvalka63.messages.ShownMessagesHandler
import air.ru.samis.pribyvalka63.messages.callbacks.VoteForMessageListener
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

class MessageView(context: Context, attrs: AttributeSet)
    : RelativeLayout(context, attrs),
    INavigation.LocationListener, View.OnClickListener, VoteForMessageListener {

    /**
     * Set in onFinishInflate, so every method that touches views may run only after inflation has
     * finished.
     */
    private lateinit var binding: VMessageBinding

    /**
     * Stays null until setData; onClick and the vote callbacks dereference it with !!, so they
     * rely on setData having run.
     */
    private var message: UserMessage? = null
    private lateinit var shownMessageMarker: ShownMessageMarker
    /**
     * Direction of the vote in flight (true for up), written in onClick and read in onVoteResult
     * to decide which counter to change.
     */
    private var voteConfirm: Boolean = false
    /**
     * 1 gives the list-tile look with time labels, 2 the bare look; setData and onLocationChanged
     * both read it, and onClick maps 2 to the stop-messages analytics tag.
     */
    private var mode = 1

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = VMessageBinding.bind(this)

        setBackgroundResource(R.drawable.list_element_tile)
        // Only the bottom padding is set, converted from the dimension in pixels and rounded to
        // whole pixels.
        setPadding(0,
            0,
            0,
            Math.round(resources.getDimension(R.dimen.stops_list_element_padding_bottom)))
        // Distance labels stay hidden until onLocationChanged has a value and decides whether they
        // may show.
        binding.lblMessageViewMeters.visibility = INVISIBLE
        binding.lblMessageViewDist.visibility = INVISIBLE

        // In the layout editor there is no real message, so fixed sample data fills the preview.
        if (isInEditMode) {
            setTestData()
        } else if (message != null) {
            setData(message!!)
        }

        binding.cmdMessageViewDown.setOnClickListener(this)
        binding.cmdMessageViewUp.setOnClickListener(this)

        // Applies the shared font to each listed label; labels missing from this array keep their
        // XML font.
        OpenSansFont.getInstance().apply {
            arrayOf(binding.lblMessageViewAuthor, binding.lblMessageViewCreationTime,
                binding.lblMessageViewDist, binding.lblMessageViewMeters,
                binding.lblMessageViewRatingMinus, binding.lblMessageViewRatingPlus,
                binding.lblMessageViewSubj, binding.lblMessageViewTimeLeft)
                .forEach { apply(it) }
        }

        // Asks before hiding; Yes passes the view's tag cast to Int, so the caller must tag the
        // view with an Int message key, and shownMessageMarker must be set, as instance() does.
        binding.cmdMessageViewHide.setOnClickListener { _ ->
            AlertDialog.Builder(context)
                .setMessage(R.string.hideMsgConfirm)
                .setPositiveButton(R.string.YesText) { _, _ -> shownMessageMarker.setShown(tag as Int) }
                .setNegativeButton(R.string.NoText, null)
                .show()
        }
        binding.lblMessageViewAuthor.setCompoundDrawablePadding(
            resources.getDimensionPixelOffset(R.dimen.message_view_author_icon_padding)
        )

        binding.lblMessageViewMeters.setBackgroundColor(Color.TRANSPARENT)
        binding.lblMessageViewDist.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The passed location is not read; each distance comes from NavFactory.navigation.getDistTo,
     * and linking must hold at least one point because index 0 is read unconditionally.
     */
    override fun onLocationChanged(location: Location) {
        // distance is shown only for messages linked to coordinates
        if (message != null && message!!.linkingType == 3) {
            val linking = message!!.linking
            val navigation = NavFactory.navigation
            // Keeps the smallest distance over all linked points; with points at 1200 m and 850 m,
            // minDist ends as 850 and the label shows 850 meters.
            var minDist = navigation.getDistTo(linking[0].lat, linking[0].lng)
            val l = linking.size
            for (i in 1 until l) {
                val wp = linking[i]
                val dist = navigation.getDistTo(wp.lat, wp.lng)
                if (minDist > dist)
                    minDist = dist
            }
            if (minDist < 1000) {
                binding.lblMessageViewDist.setText(Math.round(minDist).toString())
                binding.lblMessageViewMeters.setText(R.string.messageViewMeters)
            } else {
                // Distances of 1000 m or more are rounded to whole kilometres. For example, 2460 m
                // shows 2, and 2700 m and 2960 m show 3.
                binding.lblMessageViewDist.setText(Math.round(minDist / 1000).toString())
                binding.lblMessageViewMeters.setText(R.string.messageViewKilometers)
            }
            // In mode 1 the distance always shows; in other modes only for official messages
            // (status 3 or 4) or the device's own message.
            if (mode == 1 || (message!!.statusType == 3 || message!!.statusType == 4
                            || message!!.authorDeviceId == CommonUtils.deviceID)) {
                binding.lblMessageViewMeters.visibility = VISIBLE
                binding.lblMessageViewDist.visibility = VISIBLE
            } else {
                binding.lblMessageViewMeters.visibility = GONE
                binding.lblMessageViewDist.visibility = GONE
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.cmdMessageViewDown, R.id.cmdMessageViewUp -> {
                // Both buttons stay disabled until onVoteResult or onError. On success only the
                // opposite button is re-enabled, so the same vote cannot be sent twice in a row.
                binding.cmdMessageViewDown.isEnabled = false
                binding.cmdMessageViewUp.isEnabled = false

                // Stored so onVoteResult knows which counter to raise once the server answers.
                voteConfirm = (v == binding.cmdMessageViewUp)
                ApiAsync.voteForMessageAsync(this, message!!.id, voteConfirm)
            }
            // The subject only gets this listener when the message has a non-empty link (see
            // setData).
            R.id.lblMessageViewSubj -> {
                val msgHandler = ShownMessagesHandler.getInstance()
                // Marking the message as clicked is what makes setData show the hide button on
                // later binds.
                msgHandler.setClicked(message!!.id)

                val analyticsTag = if (mode == 2) Analytics.ActivityTags.STOP_MESSAGES else Analytics.ActivityTags.TAB_MESSAGES
                Analytics.sendNavigateEvent(analyticsTag, message!!.id)

                val uri = Uri.parse(message!!.link)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                val pm = context.packageManager
                // Opens the link only if some activity can handle it; otherwise the click does
                // nothing further, which avoids startActivity failing on an unhandled intent.
                if (pm.resolveActivity(intent, 0) != null) {
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * A network failure re-enables both buttons so the user can vote again.
     */
    override fun onError(error: java.lang.Exception) {
        error.printStackTrace()
        Toast.makeText(context, R.string.netErrorMessage, Toast.LENGTH_SHORT).show()
        binding.cmdMessageViewDown.isEnabled = true
        binding.cmdMessageViewUp.isEnabled = true
    }

    override fun onVoteResult(success: Boolean) {
        // Applies the vote locally without reloading. For example, confirms 4, refutes 2 and
        // selfVote -1 followed by an up vote give refutes 1, selfVote 1 and confirms 5.
        if (success) {
            if (message != null) {
                if (voteConfirm) {
                    // A switch from a down vote first takes back the earlier refute.
                    if (message!!.selfVote == -1) {
                        message!!.refutes = message!!.refutes - 1
                        binding.lblMessageViewRatingMinus.text = if (message!!.refutes > 0) "-" + message!!.refutes else "0"
                    }

                    message!!.selfVote = 1
                    binding.cmdMessageViewDown.isEnabled = true
                    // Alpha 125 dims the button of the vote just cast, and 255 restores the other;
                    // only the opposite button is re-enabled.
                    binding.cmdMessageViewDown.imageAlpha = 255
                    binding.cmdMessageViewUp.imageAlpha = 125

                    message!!.confirms = message!!.confirms + 1
                    binding.lblMessageViewRatingPlus.text = if (message!!.confirms > 0) "+" + message!!.confirms else "0"
                } else {
                    if (message!!.selfVote == 1) {
                        message!!.confirms = message!!.confirms - 1
                        binding.lblMessageViewRatingPlus.text = if (message!!.confirms > 0) "+" + message!!.confirms else "0"
                    }

                    message!!.selfVote = -1
                    binding.cmdMessageViewUp.isEnabled = true
                    binding.cmdMessageViewDown.imageAlpha = 125
                    binding.cmdMessageViewUp.imageAlpha = 255

                    message!!.refutes = message!!.refutes + 1
                    binding.lblMessageViewRatingMinus.text = if (message!!.refutes > 0) "-" + message!!.refutes else "0"
                }
                // Stores the device's own vote so later binds can dim the matching button through
                // selfVote.
                DataBase.getInstance().setVote(message!!.id, message!!.selfVote)
            }
        } else {
            // The server declined the vote, so counts stay as they were and both buttons are
            // enabled again.
            Toast.makeText(context, R.string.message_vote_declined, Toast.LENGTH_SHORT).show()
            binding.cmdMessageViewDown.isEnabled = true
            binding.cmdMessageViewUp.isEnabled = true
        }
    }

    /**
     * A null message is ignored, leaving whatever the view showed before.
     */
    fun setData(message: UserMessage?) {
        if (message == null) {
            return
        }
        this.message = message
        val isClicked = ShownMessagesHandler.getInstance().isClicked(this.message!!.id)
        // The hide button is INVISIBLE rather than GONE, so it keeps its layout space before the
        // link is opened.
        binding.cmdMessageViewHide.visibility = if (isClicked) View.VISIBLE else View.INVISIBLE
        val deviceID = CommonUtils.deviceID
        val isOurMessage = deviceID == this.message!!.authorDeviceId
        // official and own messages cannot be voted for
        if (this.message!!.statusType == 3 || this.message!!.statusType == 4 || isOurMessage) {
            binding.lblMessageViewRatingPlus.visibility = View.GONE
            binding.lblMessageViewRatingMinus.visibility = View.GONE
            binding.cmdMessageViewDown.visibility = GONE
            binding.cmdMessageViewUp.visibility = GONE
        } else {
            val relParams = binding.lblMessageViewSubj.getLayoutParams() as LayoutParams
            // Keeps the subject text to the left of the rating group while the rating is shown.
            relParams.addRule(RelativeLayout.LEFT_OF, R.id.grpMessageViewRatingPlus)

            binding.lblMessageViewRatingPlus.text = if (this.message!!.confirms > 0) "+" + this.message!!.confirms else "0"
            binding.lblMessageViewRatingMinus.text = if (this.message!!.refutes > 0) "-" + this.message!!.refutes else "0"

            binding.lblMessageViewRatingPlus.visibility = View.VISIBLE
            binding.lblMessageViewRatingMinus.visibility = View.VISIBLE
            binding.cmdMessageViewDown.visibility = VISIBLE
            binding.cmdMessageViewUp.visibility = VISIBLE

            // Dims the button matching the device's earlier vote; selfVote 0 leaves both at full
            // alpha.
            binding.cmdMessageViewDown.imageAlpha = if (this.message!!.selfVote == -1) 125 else 255
            binding.cmdMessageViewUp.imageAlpha = if (this.message!!.selfVote == 1) 125 else 255
        }

        // With a link the subject uses the caption style and opens the link on tap; without one it
        // gets the plain stop-caption colour and its listener is cleared for reused views.
        if (this.message!!.link != null && this.message!!.link != "") {
            binding.lblMessageViewSubj.setTextAppearance(context, R.style.MessagesListCaptionFont)
            binding.lblMessageViewSubj.setOnClickListener(this)
            binding.lblMessageViewSubj.text = Html.fromHtml(this.message!!.text)
        } else {
            binding.lblMessageViewSubj.text = Html.fromHtml(this.message!!.text)
            binding.lblMessageViewSubj.setTextColor(resources.getColor(R.color.stopCaptionColor))
            binding.lblMessageViewSubj.setOnClickListener(null)
        }
        // Time left shows only in mode 1 and only for a positive expiry timestamp, so setMode
        // should be called before setData for this choice to match.
        if (this.message!!.expireTimestamp > 0 && mode == 1) {
            binding.lblMessageViewTimeLeft.text = formatTime(this.message!!.expireTimestamp)
            binding.lblMessageViewTimeLeft.visibility = VISIBLE
            binding.lblMessageViewActual.visibility = VISIBLE
        } else {
            binding.lblMessageViewTimeLeft.text = ""
            binding.lblMessageViewTimeLeft.visibility = INVISIBLE
            binding.lblMessageViewActual.visibility = INVISIBLE
        }
        if (this.message!!.creationTimestamp > 0) {
            binding.lblMessageViewCreationTime.visibility = VISIBLE
            binding.lblMessageViewCreationTime.text = formatTime(this.message!!.creationTimestamp)
        } else {
            binding.lblMessageViewCreationTime.text = ""
            binding.lblMessageViewCreationTime.visibility = INVISIBLE
        }

        // Author label by status: 1 shows the link's host, or "massmedia" without a link; 2 shows
        // You or passenger; 3 and 4 show official; any other status leaves the earlier text and
        // icon.
        if (this.message!!.statusType == 1) {
            binding.lblMessageViewAuthor.text = if (this.message!!.link != null && this.message!!.link != "") Uri.parse(this.message!!.link).host else "massmedia"
            // Measuring first gives the text height, and the icon is sized as a square of that
            // height.
            binding.lblMessageViewAuthor.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // The icon is cached in the companion, so the size measured for the first view is
            // reused by every later view.
            if (iconMass == null) {
                iconMass = resources.getDrawable(R.drawable.newspaper)
                iconMass!!.setBounds(0,
                    0,
                    binding.lblMessageViewAuthor.measuredHeight,
                    binding.lblMessageViewAuthor.measuredHeight)
            }

            binding.lblMessageViewAuthor.setCompoundDrawables(iconMass, null, null, null)
        } else if (this.message!!.statusType == 2) {
            binding.lblMessageViewAuthor.setText(if (isOurMessage) R.string.You else R.string.messageViewPassenger)
            binding.lblMessageViewAuthor.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            if (iconPass == null) {
                iconPass = resources.getDrawable(R.drawable.passenger)
                iconPass!!.setBounds(0, 0, binding.lblMessageViewAuthor.measuredHeight, binding.lblMessageViewAuthor.measuredHeight)
            }

            binding.lblMessageViewAuthor.setCompoundDrawables(iconPass, null, null, null)
        } else if (this.message!!.statusType == 3 || this.message!!.statusType == 4) {
            binding.lblMessageViewAuthor.setText(R.string.official)
            binding.lblMessageViewAuthor.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            if (iconOfficial == null) {
                iconOfficial = resources.getDrawable(R.drawable.official)
                iconOfficial!!.setBounds(0, 0, binding.lblMessageViewAuthor.measuredHeight, binding.lblMessageViewAuthor.measuredHeight)
            }

            binding.lblMessageViewAuthor.setCompoundDrawables(iconOfficial, null, null, null)
        }

        // Fills the distance at once from the last known location instead of waiting for the next
        // location update.
        val bestLocation = NavFactory.navigation.getBestLocation()
        if (bestLocation != null) {
            onLocationChanged(bestLocation)
        }
    }

    /**
     * Values other than 1 and 2 are stored without changing the look.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        when (this.mode) {
            1 -> {
                setBackgroundResource(R.drawable.list_element_tile)
                binding.lblMessageViewActual.visibility = VISIBLE
                binding.lblMessageViewTimeLeft.visibility = VISIBLE
            }
            2 -> {
                // Resource 0 removes the background.
                setBackgroundResource(0)
                binding.lblMessageViewActual.visibility = GONE
                binding.lblMessageViewTimeLeft.visibility = GONE
            }
        }
    }

    var HOUR_SECS: Int = 3600
    var DAY_SECS: Int = 24 * HOUR_SECS
    /**
     * Formats the age or the time left of a Unix timestamp in seconds. For a timestamp 9000 s in
     * the past, delta 9000 exceeds 3600, giving 9000/3600 = 2 plural hours plus the "ago" string;
     * a future timestamp gets no suffix.
     */
    private fun formatTime(timestamp: Int): String {
        val res = TransArrival63App.appContext.resources
        val result = StringBuffer()

        // Current seconds as a Long minus the Int timestamp, then narrowed to Int; a negative
        // result means the timestamp is in the future.
        var delta = ((System.currentTimeMillis()/1000) - timestamp).toInt()
        var past = true
        if (delta < 0) {
            delta = -delta
            past = false
        }
        val units: Int
        val value: Int
        when {
            // The comparisons are strict, so exactly 86400 s yields 24 hours and exactly 3600 s
            // yields 60 minutes.
            delta > DAY_SECS -> {
                value = delta / DAY_SECS
                units = R.plurals.message_view_days
                result.append(value).append(" ")
            }
            delta > HOUR_SECS -> {
                value = delta / HOUR_SECS
                units = R.plurals.message_view_hours
                result.append(value).append(" ")
            }
            else -> {
                // Below one hour the value is whole minutes, so 45 s shows 0 minutes.
                value = delta / 60
                units = R.plurals.message_view_minutes
                result.append(value).append(" ")
            }
        }

        // getQuantityString picks the plural form for value; the number itself was appended above.
        result.append(res.getQuantityString(units, value))

        if (past)
            result.append(" ").append(res.getString(R.string.messageViewAgo))

        return result.toString()
    }

    /**
     * Status 3 makes setData hide the vote controls and show the official author, and the link
     * stays unset so the subject is not clickable.
     */
    fun setTestData() {
        val testMessage = UserMessage()
        testMessage.id = 126
        testMessage.statusType = 3
        testMessage.creationTimestamp = ((System.currentTimeMillis() / 1000) - 2 * 60 * 60).toInt() // - 2 hours
        testMessage.expireTimestamp = ((System.currentTimeMillis() / 1000) + 2 * 60 * 60).toInt()
        testMessage.authorDeviceId = "12dfhfg351gh"
        testMessage.confirms = 5
        testMessage.refutes = 3
        testMessage.text = "some text"
        setData(testMessage)
    }

    /**
     * Shared by every MessageView, so each icon is loaded once and keeps its first bounds.
     */
    companion object {
        private var iconMass: Drawable? = null
        private var iconPass: Drawable? = null
        @JvmField
        var iconOfficial: Drawable? = null

        /**
         * Inflates the layout with no parent, so onFinishInflate runs before the marker is
         * injected; shownMessageMarker is first read only when the hide confirmation is accepted.
         */
        @JvmStatic
        fun instance(context: Context, shownMessageMarker: ShownMessageMarker): MessageView {
            val mv: MessageView = LayoutInflater.from(context).inflate(R.layout.v_message, null) as MessageView
            mv.shownMessageMarker = shownMessageMarker
            return mv
        }
    }
}

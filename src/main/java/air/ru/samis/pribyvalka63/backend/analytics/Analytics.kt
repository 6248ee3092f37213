/*
 * Reports Google Analytics events through one tracker, taken from the app object when this object
 * is first used. Each send first sets the tracker's screen name, then builds an event with a
 * category tag and an action. If that tracker was null at first use, every call returns without
 * doing anything. The nested enums supply the string tags that appear in reports.
 */
package air.ru.samis.pribyvalka63.backend.analytics

import air.ru.samis.pribyvalka63.TransArrival63App

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

object Analytics {
    /**
     * Read once when the object is initialised; a tracker assigned to the app later is never
     * picked up here.
     */
    private val mTracker: Tracker? = TransArrival63App.analyticTracker

    fun sendEvent(screenName: ActivityTags, category: Categories, action: String?) {
        if (mTracker == null){
            return
        }

        // The screen name is stored on the shared tracker and applies to this hit and to later
        // hits until the next send changes it.
        mTracker.setScreenName(screenName.tag)

        val event = HitBuilders.EventBuilder()
            .setCategory(category.tag)
            .setAction(action!!)
            .build()
        mTracker.send(event)
    }

    /**
     * Navigation hits always use the LINK category, with the numeric id as text: 42 is sent as
     * action "42".
     */
    fun sendNavigateEvent(screenName: ActivityTags, navigateId: Int) {
        if (mTracker == null){
            return
        }

        mTracker.setScreenName(screenName.tag)

        val event = HitBuilders.EventBuilder()
            .setCategory(Categories.LINK.tag)
            .setAction(navigateId.toString())
            .build()
        mTracker.send(event)
    }

    fun sendRequestInfoEvent(requestMethod: String, analyticMessageInfo: String?) {
        if (mTracker == null){
            return
        }

        // Request hits belong to no screen, so the NONE tag replaces whatever screen an earlier
        // call left on the tracker.
        mTracker.setScreenName(ActivityTags.NONE.tag)

        val event = HitBuilders.EventBuilder()
            .setCategory(Categories.REQUEST.tag)
            .setAction(requestMethod)
            .setLabel(analyticMessageInfo ?: "")
            .build()
        mTracker.send(event)
    }

    fun sendTimingEvent(screenName: ActivityTags, duration: Long) {
        if (mTracker == null){
            return
        }

        mTracker.setScreenName(screenName.tag)

        // Timing goes out as an ordinary event carrying the duration as its value; an event needs
        // an action, which names the screen timed.
        val event = HitBuilders.EventBuilder()
            .setCategory(Categories.TIMING.tag)
            .setAction(screenName.tag)
            .setValue(duration)
            .build()
        mTracker.send(event)
    }

    /**
     * The tag strings, not the constant names, are what appear in reports: renaming a constant is
     * harmless, but changing a tag splits the data.
     */
    enum class Categories(val tag: String){
        ACTIVITY("Activity"),
        FRAGMENT("Fragment"),
        MAP("Map"),
        BUTTON("Button"),
        SEARCH("Search"),
        TABS("Tab"),
        LINK("Link"),
        TIMING("Timing"),
        REQUEST("Request"),
        ALARM_SERVICE("AlarmService");
    }

    enum class ActivityTags(val tag: String){
        LANDING_ACTIVITY("LandingActivity"),
        MAIN_ACTIVITY("MainActivity"),
        HOW_INFO_ACTIVITY("HowInfoActivity"),
        ROUTE_INFO_ACTIVITY("RouteInfoActivity"),
        STOP_INFO_ACTIVITY("StopInfoActivity"),
        ADD_MESSAGE_ACTIVITY("AddMessageActivity"),
        EVENTS_ACTIVITY("EventsActivity"),
        LOCATION_PROMPT_ACTIVITY("LocationPromptActivity"),
        ROUTES_NEAR_ME_ACTIVITY("RoutesNearMeActivity"),
        STOPS_NEAR_ME_ACTIVITY("StopNearMeActivity"),
        TAB_ROUTES_NEAR_ME("TabRoutesNearMe"),
        TAB_STOPS_NEAR_ME("TabStopsNearMe"),
        TAB_FIND_ROUTE("TabFindRoute"),
        TAB_MESSAGES("TabMessages"),
        STOP_MESSAGES("StopMessages"),
        QR_CODE("QrCode"),
        NONE("None"),
        ALARM_ACTIVITY("AlarmActivity"),
        ALARM_SERVICE("AlarmService");
    }

    enum class MapActions(val tag: String){
        EXPENDED("Expended"),
        COLLAPSED("Collapsed")
    }
}

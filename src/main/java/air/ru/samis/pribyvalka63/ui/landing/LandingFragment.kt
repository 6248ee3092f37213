/*
 * Shows the landing screen as a swipeable ViewPager of LandingPages, with a tab strip bound to it
 * and a TabStateController tracking which page is active. onCreateView inflates the binding, and
 * onActivityCreated then builds the controller and adapter, so init relies on that order. The
 * fragment listens to the tab strip and passes each page event first to the controller, then to an
 * optional outside listener. Pause and resume also reach the controller. On resume it can open
 * page 3, either because the launching intent has a "message" extra or, on API 23+, after packing
 * active notification texts into a "messages" extra.
 */
package air.ru.samis.pribyvalka63.ui.landing

import air.ru.samis.pribyvalka63.databinding.FLandingBinding
import air.ru.samis.pribyvalka63.messages.entities.UserMessage
import air.ru.samis.pribyvalka63.ui.landing.tabs.TabStateController

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

class LandingFragment : Fragment(), ViewPager.OnPageChangeListener {

    private var mPageChangeListener: ViewPager.OnPageChangeListener? = null
    private lateinit var mStateController: TabStateController
    private lateinit var binding: FLandingBinding

    /**
     * Maps the controller's current position to a LandingPages entry, so it is only usable after
     * init has assigned mStateController.
     */
    val currentPage: LandingPages
        get() = LandingPages.get(mStateController.currentPosition)

    
    protected fun init() {
        binding.pager.removeAllViews()
        try {
            // The controller is an anonymous subclass with no overrides, sized to the number of
            // LandingPages values, and the adapter shares it.
            mStateController = object : TabStateController(binding.pager, LandingPages.values().size) {}
            binding.pager
                    .apply {
                        adapter = LandingPagerAdapter(childFragmentManager, mStateController)
                    }

            binding.tabsLayout.apply {
                setViewPager(binding.pager)
                // The listener is set on the tab strip rather than the pager, so page events reach
                // this fragment through the tab strip.
                setOnPageChangeListener(this@LandingFragment)
            }
            // Keeps up to 5 pages on each side of the current one alive, so switching tabs does
            // not recreate their fragments.
            binding.pager.setOffscreenPageLimit(5)

        } catch (e: Exception) {
            // Any exception thrown during setup is caught here and only a short toast is shown.
            Toast.makeText(context, "Ошибка в LandingFragment", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs here because it needs the binding that onCreateView has already inflated.
        init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FLandingBinding.inflate(inflater, container, false)
        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        (view?.parent as ViewGroup?)?.removeView(view)
    }

    fun setOnPageChangeListener(pageChangeListener: ViewPager.OnPageChangeListener?) {
        mPageChangeListener = pageChangeListener
    }

    override fun onPageScrollStateChanged(state: Int) {
        mStateController.onPageScrollStateChanged(state)

        // The controller is updated before the outside listener, so that listener sees the
        // controller's new state.
        if (mPageChangeListener != null) mPageChangeListener!!.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        mStateController.onPageScrolled(position, positionOffset, positionOffsetPixels)

        if (mPageChangeListener != null) mPageChangeListener!!.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        mStateController.onPageSelected(position)

        if (mPageChangeListener != null) mPageChangeListener!!.onPageSelected(position)
    }

    override fun onPause() {
        super.onPause()

        mStateController.onPause()
    }

    override fun onResume() {
        super.onResume()
        mStateController.onResume()
        val activity = activity
        // Skips the page jump when the fragment is detached or the activity is closing.
        if (activity != null && isAdded && !activity.isFinishing) {
            if (activity.intent.hasExtra("message")) {
                // Posting delays setCurrentItem until the pager has processed its pending layout.
                binding.pager.post { binding.pager.setCurrentItem(3) }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Pass the texts of active notifications to the messages page
                val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val notifications = notificationManager.activeNotifications

                // With no active notifications it returns early, so the page is not switched.
                if (notifications.size <= 0) return

                val data = ArrayList<UserMessage?>(notifications.size)
                for (sbn in notifications) {
                    // A notification without EXTRA_TEXT gives an empty string, so each
                    // notification yields exactly one message.
                    val text = if (sbn.notification.extras.getString(Notification.EXTRA_TEXT) != null) sbn.notification.extras.getString(Notification.EXTRA_TEXT) else ""
                    val msg = UserMessage()
                    msg.text = text
                    // Every message built from a notification gets statusType 4.
                    msg.statusType = 4
                    data.add(msg)
                }
                // The list is stored on the activity's intent under "messages" before the pager
                // switches to page 3.
                activity.intent.putExtra("messages", data)
                binding.pager.post { binding.pager.setCurrentItem(3) }
            }
        }
    }

    companion object {

        /**
         * Returns a new fragment with no arguments.
         */
        fun instance(): LandingFragment {
            return LandingFragment()
        }
    }
}

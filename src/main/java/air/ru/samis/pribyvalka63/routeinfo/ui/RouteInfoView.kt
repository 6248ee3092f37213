/*
 * Lists one direction of a route through a RouteInfoAdapter that also handles item clicks. setData
 * hands the direction to the adapter; in ROUTE mode it only refreshes, otherwise it scrolls to
 * data.position, sets the adapter position and calls changePosition, which walks the adapter's
 * current row forward one step at a time. When both rows of a step are on screen the step is a 300
 * ms swap animation whose end triggers the next step; otherwise steps happen at once.
 */
package air.ru.samis.pribyvalka63.routeinfo.ui

import air.ru.samis.pribyvalka63.routeinfo.RouteInfoData

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ListView

class RouteInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ListView(context, attrs, defStyleAttr) {
    private val mAdapter: RouteInfoAdapter

    init {
        mAdapter = RouteInfoAdapter(context)
        setAdapter(mAdapter)
        onItemClickListener = mAdapter
    }

    // Moves the current row down one step at a time (animated when visible) until it reaches newPosition
    private fun changePosition(newPosition: Int) {
        val oldPosition = mAdapter.currentPosition
        val nextPosition = oldPosition + 1
        // Stepping continues while the current row is before the target and the target lies inside
        // the list; for example current 3 and target 5 take steps to 4 and then 5, after which 5 <
        // 5 fails and only the final refresh runs.
        if (oldPosition < newPosition && newPosition < mAdapter.count) {
            // Animation needs both rows on screen; child indices are adapter positions minus
            // firstVisiblePosition.
            if (firstVisiblePosition <= oldPosition && nextPosition <= lastVisiblePosition) {
                val child1 = getChildAt(oldPosition - firstVisiblePosition)
                val child2 = getChildAt(nextPosition - firstVisiblePosition)

                val fromY = 0
                // Each row moves by the other's height, so the two appear to trade places.
                val moveDown = child2.height
                val moveUp = -child1.height

                val a1 = TranslateAnimation(0.0f, 0.0f, fromY.toFloat(), moveDown.toFloat())
                val a2 = TranslateAnimation(0.0f, 0.0f, fromY.toFloat(), moveUp.toFloat())

                a1.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        child1.clearAnimation()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                val time: Long = 300
                a1.duration = time

                a2.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    // Both animations share one duration, so advancing from a2's end covers a1 as
                    // well, and the next step starts only after this one has been drawn.
                    override fun onAnimationEnd(animation: Animation) {
                        child2.clearAnimation()
                        mAdapter.incrementPosition()
                        mAdapter.notifyDataSetChanged()
                        changePosition(newPosition)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                a2.duration = time


                child1.startAnimation(a1)
                child2.startAnimation(a2)
            } else {
                // Steps whose rows are off screen recurse synchronously without animation.
                mAdapter.incrementPosition()
                mAdapter.notifyDataSetChanged()
                changePosition(newPosition)
            }
        } else {
            mAdapter.notifyDataSetChanged()
        }
    }

    fun setData(data: RouteInfoData.DirectionInfo) {
        mAdapter.setMode(data.mode)
        mAdapter.setData(data)
        if (Mode.ROUTE == data.mode) {
            mAdapter.notifyDataSetChanged()
        } else {
            val startPosition = data.position
            smoothScrollToPosition(startPosition)
            mAdapter.setPosition(startPosition)
            mAdapter.notifyDataSetChanged()
            changePosition(startPosition)
        }
    }
}

/*
 * Hosts a sliding panel with two fragments: a content fragment (tag "secondFragmentTag" in
 * contentLayout) and a map fragment (tag "firstFragmentTag" in mapLayout). onCreate inflates the
 * binding and calls init, which expands the panel, adds the content fragment if it is not already
 * there, and wires the buttons. The map fragment is only looked up or created through
 * getOrCreateMapFragment, which the panel expand and collapse callbacks call. Until the map
 * exists, the zoom and compass buttons do nothing on the map. Subclasses supply and configure both
 * fragments through the four abstract hooks and can extend afterView.
 */
package air.ru.samis.pribyvalka63.ui

import air.ru.samis.Pribyvalka63.R
import air.ru.samis.pribyvalka63.backend.analytics.AnalyticActivity
import air.ru.samis.pribyvalka63.backend.analytics.Analytics
import air.ru.samis.pribyvalka63.backend.geolocation.NavFactory
import air.ru.samis.pribyvalka63.databinding.ASlidingMapBinding
import air.ru.samis.pribyvalka63.ui.fonts.OpenSansFont
import air.ru.samis.pribyvalka63.ui.map.fragments.SlidingMapFragment

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment

import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

/**
 * базовое активити содержит в себе SlidingLayout c двумя фрагментами
 * первый - карта
 * второй - контент
 * фрагмент карты создается только тогда, когда с ним будет происходить работа
 */
abstract class SlidingMapActivity: AnalyticActivity(), SlidingUpPanelLayout.PanelSlideListener{

	/**
	 * фабрика фрагментов для контентного слоя
	 */
	abstract fun contentFragmentInstance(): Fragment

	/**
	 * фабрика для слоя с картой
	 */
	abstract fun mapFragmentInstance(): SlidingMapFragment

	/**
	 * настройка фрагмента контентного слоя
	 */
	abstract fun updateContentFragment(fragment: Fragment)

	/**
	 * настройка только что созданного фрагмента карты
	 */
	abstract fun updateMapFragment(fragment: SlidingMapFragment)

	/**
	 * Cached map fragment, null until a tag lookup or getOrCreateMapFragment fills it.
	 */
	private var _mapFragment: SlidingMapFragment? = null
	/**
	 * Cached content fragment, filled lazily by getContentFragment.
	 */
	private var contentFragment: Fragment? = null
	protected val mapFragment: SlidingMapFragment?
		get() = _mapFragment

	/**
	 * Assigned in onCreate before init; any access before that throws.
	 */
	protected lateinit var binding: ASlidingMapBinding

	/**
	 * перейти в конкретное состояние
	 */
	var state: PanelState
		get() = binding.slidingLayout.panelState
		set(state) {
			binding.slidingLayout.panelState = state
		}

	/**
	 * переопределяется, если есть участки с которыми работает конкретное активити
	 */
	protected open fun afterView() {

	}

	/**
	 * геолокация вовзвращается в свое исходное состояние
	 */
	protected fun centreCamera() {
		// The location is unfrozen even when no map exists yet, so tracking resumes anyway.
		NavFactory.navigation.unfreezeLocation()
		if(isMapFragmentCreated)
			mapFragment?.centreCamera()
	}

	/**
	 * получить фргамент в слое контента
	 */
	protected fun getContentFragment(): Fragment? {
		// A cached fragment is returned without asking the fragment manager.
		contentFragment?.let {
			return it
		}
		try {
			// Uses the tag init adds the fragment under; the result stays null until that add has
			// been executed.
			contentFragment = this.supportFragmentManager.findFragmentByTag("secondFragmentTag")
		} catch (e: ClassCastException) {
			Log.w("SlidingMapFragment", e.localizedMessage)
		}
		return contentFragment
	}

	/**
	 * получить или создать фргамент в слое с картой
	 */
	protected fun getOrCreateMapFragment(): SlidingMapFragment {
		// The tag lookup comes first so that a fragment restored after recreation is reused
		// instead of being added twice; in that case updateMapFragment is not called again.
		if(!isMapFragmentCreated) {
			val fm = supportFragmentManager
			_mapFragment = fm.findFragmentByTag("firstFragmentTag") as SlidingMapFragment?
			if(_mapFragment != null) {
				return _mapFragment!!
			}
			val f = mapFragmentInstance()
			_mapFragment = f
			val ft = fm.beginTransaction()
			// commitAllowingStateLoss lets the add go through even after state is saved.
			// executePendingTransactions attaches the fragment at once, before updateMapFragment
			// configures it.
			ft.add(R.id.mapLayout, f, "firstFragmentTag").commitAllowingStateLoss()
			fm.executePendingTransactions()
			updateMapFragment(f)
		}
		// After the isMapFragmentCreated getter returns true, _mapFragment is non-null, so the !!
		// holds.
		return _mapFragment!!
	}

	protected fun init() {
		binding.slidingLayout.setPanelSlideListener(this)
		binding.slidingLayout.setDragView(R.id.drag_view)
		state = PanelState.EXPANDED
		val fm = supportFragmentManager
		// The content fragment is added only when none is found under its tag, so a restored one
		// is kept.
		if(getContentFragment() == null) {
			val f = contentFragmentInstance()
			val ft = fm.beginTransaction()
			ft.add(R.id.contentLayout, f, "secondFragmentTag").commit()
		}
		// Running the pending add makes the fragment findable by tag; the !! on the next line
		// depends on this.
		fm.executePendingTransactions()
		updateContentFragment(getContentFragment()!!)
		binding.mapButton.setOnClickListener { onMapBtnClick() }
		binding.zoomInBtn.setOnClickListener { zoomIn() }
		binding.zoomOutBtn.setOnClickListener { zoomOut() }
		binding.backButton.setOnClickListener { onBackPressed() }
		binding.compass.setOnClickListener { centreCamera() }
		// Runs last, after all listeners are set, so subclass overrides see a fully wired screen.
		afterView()
	}

	/**
	 * Reading this has a side effect: a fragment found by tag is cached into _mapFragment.
	 */
	protected val isMapFragmentCreated: Boolean
		get() {
			if(_mapFragment == null) {
				_mapFragment = supportFragmentManager.findFragmentByTag("firstFragmentTag") as SlidingMapFragment?
			}
			return _mapFragment != null
		}

	/**
	 * переопределено для паниели, которая управляет состоянием SlidingLayout`а
	 */
	override fun onBackPressed() {
		/* если сдвижная стукутра не развернута,
		 * она разворачивается
		 */
		if(binding.slidingLayout.panelState != PanelState.EXPANDED) {
			// Pressing back while the panel is not expanded only expands it; the activity closes
			// only from the expanded state.
			state = PanelState.EXPANDED
		}
		else {
			super.onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ASlidingMapBinding.inflate(layoutInflater)
		setContentView(binding.root)
		init()
	}

	protected fun onMapBtnClick() {
		// Toggles the panel: EXPANDED goes to COLLAPSED, and any other state (collapsed, anchored,
		// hidden) goes to EXPANDED.
		state = if(PanelState.EXPANDED == state)
			PanelState.COLLAPSED
		else
			PanelState.EXPANDED
	}

	override fun onPanelAnchored(panel: View) {}
	override fun onPanelCollapsed(panel: View) {
		Analytics.sendEvent(getScreenName(), Analytics.Categories.MAP, Analytics.MapActions.EXPENDED.tag)
		// initIfNeeded runs before onPanelCollapsed; the second getOrCreateMapFragment call
		// returns the cached fragment.
		getOrCreateMapFragment().initIfNeeded()
		getOrCreateMapFragment().onPanelCollapsed()
		Log.e("SlidingMapActivity", "onPanelCollapsed")
	}

	override fun onPanelExpanded(panel: View) {
		Analytics.sendEvent(getScreenName(), Analytics.Categories.MAP, Analytics.MapActions.COLLAPSED.tag)
		// Expanding also goes through getOrCreateMapFragment, so the map fragment is created here
		// if it is absent.
		getOrCreateMapFragment().onPanelExpanded()
		Log.e("SlidingMapActivity", "onPanelExpanded")
	}

	override fun onPanelHidden(panel: View) {}
	override fun onPanelSlide(panel: View, slideOffset: Float) {}
	protected fun setActivityTitle(title: Int) {
		// A resource id of 0 means no title; INVISIBLE keeps the title's space in the layout.
		if(title == 0)
			binding.activityTitle.visibility = View.INVISIBLE
		else {
			binding.activityTitle.visibility = View.VISIBLE
			binding.activityTitle.setText(title)
			OpenSansFont.getInstance().apply(binding.activityTitle)
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	fun setProgressVisibility(visibility: Int) {
		binding.pbarMap.visibility = visibility
	}

	protected fun zoomIn() {
		// Zooming is ignored until the map fragment exists.
		if(isMapFragmentCreated)
			mapFragment?.zoomIn()
	}

	protected fun zoomOut() {
		if(isMapFragmentCreated)
			mapFragment?.zoomOut()
	}

	companion object

}

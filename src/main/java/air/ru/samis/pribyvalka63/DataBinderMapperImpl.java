/*
 * Turns an inflated layout's root view into the matching generated binding object for fourteen app
 * layouts, and turns a view tag string back into its layout resource id. Binding lookup runs in
 * two steps: the resource id is mapped to a dense index from 1 to 14 by a static table, then a
 * switch on that index checks the root view's tag and constructs the binding. The reverse lookup
 * uses a separate string-keyed map held in a nested class. Both tables and the switches must list
 * the same layouts with the same names.
 */
package air.ru.samis.pribyvalka63;

import air.ru.samis.pribyvalka63.databinding.ASlidingMapBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FAddMessageBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FFindRouteBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FLandingBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FMessagesBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FNearestRoutesBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FNearestStopsBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FRouteInfoBindingImpl;
import air.ru.samis.pribyvalka63.databinding.FStopInfoBindingImpl;
import air.ru.samis.pribyvalka63.databinding.MessageAboutBindingImpl;
import air.ru.samis.pribyvalka63.databinding.VChooseDirectionBindingImpl;
import air.ru.samis.pribyvalka63.databinding.VHowInfoHeaderBindingImpl;
import air.ru.samis.pribyvalka63.databinding.VMessageBindingImpl;
import air.ru.samis.pribyvalka63.databinding.VMonumentBindingImpl;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keyed by layout resource id with values 1 to 14. SparseIntArray.get returns 0 for an absent
   * key, so 0 means the id is not one of these layouts and no entry may use 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    // Each index here must equal its case number in both getDataBinder switches. For example,
    // f_landing maps to 4, and case 4 builds FLandingBindingImpl.
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.a_sliding_map, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_add_message, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_find_route, 3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_landing, 4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_messages, 5);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_nearest_routes, 6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_nearest_stops, 7);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_route_info, 8);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.f_stop_info, 9);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.message_about, 10);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.v_choose_direction, 11);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.v_how_info_header, 12);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.v_message, 13);
    INTERNAL_LAYOUT_ID_LOOKUP.put(air.ru.samis.Pribyvalka63.R.layout.v_monument, 14);
  }

  /**
   * Handles the single-root-view case. It returns null when the layout id is unknown and throws
   * when the id is known but the root's tag is missing or wrong.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layoutId gives 0 from the lookup, which skips the tag check entirely and falls
    // through to return null.
    if(localizedLayoutId > 0) {
      // A known layout needs a tag, so a null tag throws before the switch. A tag that is present
      // but differs from "layout/<name>_0" throws IllegalArgumentException naming the received
      // tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/a_sliding_map_0".equals(tag)) {
            return new ASlidingMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for a_sliding_map is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/f_add_message_0".equals(tag)) {
            return new FAddMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_add_message is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/f_find_route_0".equals(tag)) {
            return new FFindRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_find_route is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/f_landing_0".equals(tag)) {
            return new FLandingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_landing is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/f_messages_0".equals(tag)) {
            return new FMessagesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_messages is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/f_nearest_routes_0".equals(tag)) {
            return new FNearestRoutesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_nearest_routes is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/f_nearest_stops_0".equals(tag)) {
            return new FNearestStopsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_nearest_stops is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/f_route_info_0".equals(tag)) {
            return new FRouteInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_route_info is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/f_stop_info_0".equals(tag)) {
            return new FStopInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for f_stop_info is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/message_about_0".equals(tag)) {
            return new MessageAboutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for message_about is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/v_choose_direction_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single root is wrapped in a
            // one-element array. That lets it share the constructor used by the multi-view
            // overload.
            return new VChooseDirectionBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for v_choose_direction is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/v_how_info_header_0".equals(tag)) {
            return new VHowInfoHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for v_how_info_header is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/v_message_0".equals(tag)) {
            return new VMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for v_message is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/v_monument_0".equals(tag)) {
            return new VMonumentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for v_monument is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Handles layouts inflated as several root views. Only the first view's tag is checked.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, which also keeps views[0] below from
    // failing.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only index 11 has a case here. Any other known layout, such as f_landing at 4, matches
      // nothing and returns null instead of throwing.
      switch(localizedLayoutId) {
        case  11: {
          if ("layout/v_choose_direction_0".equals(tag)) {
            return new VChooseDirectionBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for v_choose_direction is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Maps a tag string such as "layout/v_message_0" to R.layout.v_message. It is the inverse of the
   * tag checks in getDataBinder.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    // Reading sKeys triggers the nested class's static initializer on first use, so the map is
    // filled only when this method first runs. An unknown tag gives a null Integer, which is
    // turned into 0 rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The app's layouts declare no variables, so there is no BR table to name an id from.
    return null;
  }

  /**
   * Returns the mappers this one depends on. The list holds exactly one entry: the data binding
   * library's base-adapters mapper.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single dependency added next.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Serves only as a holder for the static map and declares no other members, so its initializer
   * runs only when getLayoutId first reads sKeys.
   */
  private abstract static class InnerLayoutIdLookup {
    /**
     * Keys are the exact tag strings compared in getDataBinder, and values are R.layout ids. An
     * entry added here without a matching entry in the sparse array and the switch would resolve a
     * tag but never produce a binding.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/a_sliding_map_0", air.ru.samis.Pribyvalka63.R.layout.a_sliding_map);
      sKeys.put("layout/f_add_message_0", air.ru.samis.Pribyvalka63.R.layout.f_add_message);
      sKeys.put("layout/f_find_route_0", air.ru.samis.Pribyvalka63.R.layout.f_find_route);
      sKeys.put("layout/f_landing_0", air.ru.samis.Pribyvalka63.R.layout.f_landing);
      sKeys.put("layout/f_messages_0", air.ru.samis.Pribyvalka63.R.layout.f_messages);
      sKeys.put("layout/f_nearest_routes_0", air.ru.samis.Pribyvalka63.R.layout.f_nearest_routes);
      sKeys.put("layout/f_nearest_stops_0", air.ru.samis.Pribyvalka63.R.layout.f_nearest_stops);
      sKeys.put("layout/f_route_info_0", air.ru.samis.Pribyvalka63.R.layout.f_route_info);
      sKeys.put("layout/f_stop_info_0", air.ru.samis.Pribyvalka63.R.layout.f_stop_info);
      sKeys.put("layout/message_about_0", air.ru.samis.Pribyvalka63.R.layout.message_about);
      sKeys.put("layout/v_choose_direction_0", air.ru.samis.Pribyvalka63.R.layout.v_choose_direction);
      sKeys.put("layout/v_how_info_header_0", air.ru.samis.Pribyvalka63.R.layout.v_how_info_header);
      sKeys.put("layout/v_message_0", air.ru.samis.Pribyvalka63.R.layout.v_message);
      sKeys.put("layout/v_monument_0", air.ru.samis.Pribyvalka63.R.layout.v_monument);
    }
  }
}

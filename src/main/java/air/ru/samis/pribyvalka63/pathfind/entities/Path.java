/*
 * Holds the actions of a path together with its length, price, time and number of transport
 * boardings. size returns 0 while no action list has been set. get casts each element to Action,
 * so the list must hold only Actions.
 */
package air.ru.samis.pribyvalka63.pathfind.entities;

import java.util.List;

public class Path {

   private List mActions;
   private double mLength;
   private double mPrice;
   private double mTime;
   private int mTransportTakes;

   public int size() {
      if (mActions == null) {
         return 0;
      }
      return mActions.size();
   }

   public Action get(int position) {
      return (Action) mActions.get(position);
   }

   public void setActions(List actions) {
      mActions = actions;
   }

   public void setLength(double length) {
      mLength = length;
   }

   public void setPrice(double price) {
      mPrice = price;
   }

   public void setTime(double time) {
      mTime = time;
   }




   public void setTransportTakes(int transportTakes) {
      mTransportTakes = transportTakes;
   }
}

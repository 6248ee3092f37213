/*
 * Describes one leg of a path, either a ride on transport or a walk. Instances come only from the
 * two static factories, since the constructor is protected. A stop id of 0 means the leg has no
 * stop at that end, and hasFrom and hasTo test for this.
 */
package air.ru.samis.pribyvalka63.pathfind.entities;

import java.util.List;
import java.util.regex.Pattern;

public class Action {

   /**
    * The type decides which accessors work: walk actions throw on getRoutes(), and on getFromStop()
    * unless they start at a stop.
    */
   public static final int ACTION_TYPE_PASS = 2;
   public static final int ACTION_TYPE_WALK = 1;

   /**
    * A value of 0 means no stop.
    */
   private int mFromStopId = 0;
   private int mToStopId = 0;
   private final int mType;
   private int mLength;
   private List mRouteIds;
   private String mComment;
   private int stopsCount = 0;

   public double [] geometry;

   protected Action(int type) {
      mType = type;
   }

   public int getToStop() {
      return mToStopId;
   }

   public int getFromStop() {
      if (ACTION_TYPE_WALK == mType && !hasFrom()) {
         throw new UnsupportedOperationException();
      }
      return mFromStopId;
   }

   public int getStopsCount() {
      return stopsCount;
   }



   public int getLength() {
      return mLength;
   }

   public List getRoutes() {
      if (ACTION_TYPE_WALK == mType) {
         throw new UnsupportedOperationException();
      }
      return mRouteIds;
   }

   public String getComment() {
      return mComment;
   }

   /**
    * The comment must not be null, because split is called on it to extract the stop count.
    */
   public static Action getPassInstance(int length, int from, int to, List routes, String comment) {
      Action a = new Action(ACTION_TYPE_PASS);
      a.mLength = length;
      a.mRouteIds = routes;
      a.mComment = comment;
      a.mFromStopId = from;
      a.mToStopId = to;
      // the stop count is the number right after "проехать " in the comment; without it the
      // count stays 0
      Pattern patternS = Pattern.compile("проехать ");
      String [] strings = patternS.split(comment);
      // For example, "... проехать 5 остановок" gives strings[1] as "5 остановок", whose first
      // token "5" becomes 5. If the first token is not all digits, the count stays 0.
      if (strings.length > 1 && strings[1].split(" ")[0].matches("\\d+")) {
         strings = strings[1].split(" ");
         a.stopsCount = Integer.parseInt(strings[0]);
      }
      return a;
   }

   /**
    * Routes stay unset for walk legs, and getRoutes throws for them.
    */
   public static Action getWalkInstance(int length, int from, int to, String comment) {
      Action a = new Action(ACTION_TYPE_WALK);
      a.mLength = length;
      a.mFromStopId = from;
      a.mToStopId = to;
      a.mComment = comment;
      return a;
   }

   public boolean hasTo() {
      return !(mToStopId == 0);
   }

   public boolean hasFrom() {
      return !(mFromStopId == 0);
   }

   public int getType() {
      return mType;
   }
}

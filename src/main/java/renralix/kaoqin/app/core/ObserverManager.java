/*
 * Routes named actions to callbacks. Each action string maps to at most one listener, and
 * registering again replaces the earlier one. The callObserver overloads look up the action and
 * invoke its listener right away on the calling thread; they do nothing when no listener is
 * registered. A shared instance is created lazily by getInstance, but the public constructor also
 * allows separate registries.
 */
package renralix.kaoqin.app.core;

import java.util.HashMap;
import java.util.Map;

public class ObserverManager {
   private static ObserverManager sManager;
   private Map<String,OnObserverCallListener> observerList;
   
   public static ObserverManager getInstance(){
      if(sManager == null){
         sManager = new ObserverManager();
      }
      return sManager; 
   }
   
   public ObserverManager(){
      this.observerList = new HashMap<String, ObserverManager.OnObserverCallListener>();
   }
   
   /**
    * Removing and then putting gives the same result as a plain put: a second registration for the
    * same action drops the first listener.
    */
   public void addObserverCallListener(String action,OnObserverCallListener listener){
      this.observerList.remove(action);
      this.observerList.put(action, listener);
   }
   
   /**
    * With no position or argument given, the listener receives position 0 and a null argument.
    */
   public void callObserver(String action){
      OnObserverCallListener l = observerList.get(action);
      if(l != null) l.onCall(0, null);
   }
   
   public void callObserver(String action,int position){
      OnObserverCallListener l = observerList.get(action);
      if(l != null) l.onCall(position, null);
   }
   
   public void callObserver(String action,int position,Object arg){
      OnObserverCallListener l = observerList.get(action);
      if(l != null) l.onCall(position, arg);
   }
   
   public void removeObserver(String action){
      observerList.remove(action);
   }
   
   /**
    * Receives the position and the optional argument that were passed to callObserver for the
    * action it was registered under.
    */
   public static interface OnObserverCallListener{
      public void onCall(int position,Object arg);
   }
}

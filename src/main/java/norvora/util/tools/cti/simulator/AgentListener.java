package norvora.util.tools.cti.simulator;

/**
 * The <code>AgentListener</code> interface is for the simulator TServer ring
 * mechansim, so any object that is to observe what is going on will have this
 * implemented by them and get called every time there is a CTI event of some
 * sort. It is the responsibility of objects implementing this interface to
 * handle the calls properly by doing something with the calls such as display
 * the call on the screen if it's being used by a GUI.
 */
public interface AgentListener {

  /**
   * The method that allows the listener to do something with the call instance.
   * <p>
   * Any processing of the call by the listener instance should complete in as
   * short a time as possible to prevent the TServer processing being
   * overwhelmed.
   * 
   * @param call
   *          The call notification instance to handle
   */
  public void handleInteractionEvent(CallNotification call);

}

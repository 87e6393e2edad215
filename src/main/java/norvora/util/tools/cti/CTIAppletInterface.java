/*
 * Declares what the controller needs from the view: state-change callbacks, dialogs that collect
 * login and transfer details, and the server and port. The five constants are the action commands
 * that CTIAppletControl.actionPerformed dispatches on.
 */
package norvora.util.tools.cti;

public interface CTIAppletInterface {
  
  public static final String kLoginAction = "Login";
  
  public static final String kReadyAction = "Ready";
  
  public static final String kAnswerAction = "Answer";
  
  public static final String kHoldAction = "Hold";
  
  public static final String kTransferAction = "Transfer";
  
  /**
   * A true second argument marks the message as an error; CTIApplet then also shows it on its
   * status bar.
   */
  public void printDebugInfo(String message, boolean statusBar);
  
  public void agentReady(boolean agentReady);
  
  public void login(String place, String queue);
  
  public void logout();
  
  public void callIncoming();
  
  public void callOnHold();
  
  public void callResumed();
  
  public void callAnswered(String data);
  
  public void callReleased();
  
  public void transferInProgress();
  
  public String getCTIServer();
  
  public int getCTIPort();
  
  public CTILoginInformation getLoginInformation();
  
  public CTITransferInformation getTransferInformation();
  
}

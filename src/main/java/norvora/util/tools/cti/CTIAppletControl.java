/*
 * Keeps the agent's state in five flags and turns toolbar button commands into connector requests,
 * changing the flags and the applet view only when the connector reports success. The connector
 * class is chosen by mode and loaded by reflection, and it reports events back through the
 * NorvoraCTIListener methods, which adjust the same flags. Each button press reads the flags to
 * pick its action, so one button can mean hold, resume or cancel transfer depending on state.
 */
package norvora.util.tools.cti;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CTIAppletControl implements ActionListener, NorvoraCTIListener {
  
  private boolean agentReady;
  
  private boolean connected;
  
  private boolean callOnHold;
  
  private boolean callInProgress;
  
  private boolean transferInProgress;
  
  private NorvoraCTIConnector ctiConnector;
  
  private final CTIAppletInterface applet;
  
  public CTIAppletControl(CTIAppletInterface ctiApplet, String mode)
  throws Exception {
    
    applet = ctiApplet;
    
    if (applet == null) {
      throw new Exception("ctiApplet reference cannot be null.");
    }
    
    // Any mode other than GENESYS in any letter case, including null, selects the simulator.
    String ctiClass = "norvora.util.tools.cti.simulator.SimulatorCTIConnector"; 
    
    if ((mode != null) && mode.equalsIgnoreCase("GENESYS")) {
      ctiClass = "norvora.util.tools.cti.GenesysCTIConnector";
    }
    
    try {
    ctiConnector = (NorvoraCTIConnector)Class.forName(ctiClass).newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      // Any reflection failure, not only a missing class, is rethrown with this message and the
      // original exception as cause.
      throw new Exception("CTI Simulator class not found",e);
    }
    // The applet must already hold its server and port when this constructor runs, as they are
    // read here.
    ctiConnector.init(this, applet.getCTIServer(), applet.getCTIPort());
  }
  
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals(CTIAppletInterface.kLoginAction)) {
      handleLoginStatusChange();
    }
    else if (e.getActionCommand().equals(CTIAppletInterface.kReadyAction)) {
      handleAgentStatusChange();
    }
    else if (e.getActionCommand().equals(CTIAppletInterface.kAnswerAction)) {
      handleCallAnswerAndRelease();
    }
    else if (e.getActionCommand().equals(CTIAppletInterface.kHoldAction)) {
      handleCallHoldAndResume();
    }
    else if (e.getActionCommand().equals(CTIAppletInterface.kTransferAction)) {
      handleCallTransfer();
    } 
  }
  
  private void handleCallHoldAndResume() {
    
    // While a warm transfer is open the hold button cancels it, which also clears the hold that
    // was set when the transfer began.
    if (callInProgress && transferInProgress) {
      
      if (ctiConnector.cancelTransfer()) {
        
        transferInProgress = false;
        callOnHold = false;
        
        applet.callResumed();
      }
    }
    else if (callInProgress && !callOnHold) {
      
      if (ctiConnector.holdCall()) {
        
        callOnHold = true;
        
        applet.callOnHold();
      }
    }
    else if (callInProgress && callOnHold) {
      
      if (ctiConnector.resumeCall()) {
        
        callOnHold = false;
        
        applet.callResumed();
      }
      
    }
  }
  
  private void handleCallTransfer() {
    // A held call without a transfer cannot be transferred; it has to be resumed first.
    if (callInProgress && callOnHold && !transferInProgress) {
      applet.printDebugInfo("Call on hold - cannot transfer",true);
      return;
    }
    else if (callInProgress && !transferInProgress ) {
      
      CTITransferInformation info = applet.getTransferInformation();
      
      if (info != null) {
        
        if (info.isWarmTransfer()) {
          
          // A warm transfer only starts here and marks the call held; a later transfer press
          // completes it, and a hold press cancels it.
          if (ctiConnector.initiateTransfer(info.getExtension())) {
            
            transferInProgress = true;
            callOnHold = true;
            
            applet.transferInProgress();
          }
        }
        else {
          
          // A direct transfer ends the agent's part at once, so the call is treated as released.
          if (ctiConnector.transferCall(info.getExtension())) {
            
            callInProgress = false;
            transferInProgress = false;
            
            applet.callReleased();
          }
        }
      }
      
    }
    else if (callInProgress && transferInProgress) {
      
      if (ctiConnector.completeTransfer()) {
        
        callInProgress = false;
        callOnHold = false;
        transferInProgress = false;
        
        applet.callReleased();
      }
      
    }
  }
  
  private void handleCallAnswerAndRelease() {
    
    if (callInProgress) {
      // Release is refused while held or mid transfer, so the answer button cannot drop a transfer
      // halfway.
      if (transferInProgress || callOnHold) {
        applet.printDebugInfo("Cannot release a call on hold or mid transfer.",true);
        return;
      }
      
      if (ctiConnector.releaseCall()) {
        
        callInProgress = false;
        
        applet.callReleased();
      }
      
    }
    else {
      
      if (ctiConnector.answerCall()) {
        callInProgress = true;
        
        applet.callAnswered(ctiConnector.getUserData());
      }
      
    }
  }
  
  private void handleAgentStatusChange() {
    
    if (agentReady) {
      if (ctiConnector.agentReady(false)) {
        agentReady = false;
        applet.agentReady(false);
      }
    }
    else {
      if (ctiConnector.agentReady(true)) {
        agentReady = true;
        applet.agentReady(true);
      }
    }
  }
  
  private void handleLoginStatusChange() {
    
    if (connected) {
      
      // Logout is refused while a call is in progress, as release is while a call is held.
      if (callInProgress) {
        applet.printDebugInfo("Finish call before logging out.",true);      
        return;
      }
      
      if (ctiConnector.logout()) {
        connected = false;
        // Ready is cleared along with the login, so the next login starts not ready, matching the
        // ready icon that logout restores.
        agentReady = false;
        applet.logout();  
      }
      
    }
    else {
      
      CTILoginInformation info = applet.getLoginInformation();
      
      if (info != null) {
        
        // connected takes the connector's result directly, so a failed login leaves it false and
        // the view unchanged.
        connected = ctiConnector.login(info.getUsername(), info
            .getPassword(), info.getPlace(), info.getQueue());
        
        if (connected) {
          applet.login(info.getPlace(), info.getQueue());
        }
        
      }
      
    }
  }
  
  /**
   * Unwinds state in order: finish an open transfer, resume a held call, release it, then log out.
   * If completing the transfer fails, only the transfer flag is cleared, so the still-held call is
   * resumed and released by the later steps. The results of those later steps are ignored and
   * their flags are cleared regardless.
   */
  public void destroy() {
    
    // If transfer in progress, complete the transfer
    if (callInProgress && callOnHold && transferInProgress) {
      if (ctiConnector.completeTransfer()) {
        callInProgress = false;
        callOnHold = false;
        transferInProgress =false;
        
      } else {
        transferInProgress = false;
      }
    }
    
    // If call on hold, resume
    if (callInProgress && callOnHold) {
      ctiConnector.resumeCall();
      callOnHold = false;
    }
    
    // If call in progress, release
    if (callInProgress) {
      ctiConnector.releaseCall();
      callInProgress = false;
    }
    
    // If connected, logout
    if (connected) {
      ctiConnector.logout();
      connected = false;
    }  
    
  }
  
  public void callEnded() {
    // During a transfer, an ended call drops the flags back to a plain, unheld call and the view
    // shows it resumed; with no call in progress only the view is reset.
    if (callInProgress && !transferInProgress) {
      callInProgress = false;
      callOnHold = false;
      transferInProgress=false;
      applet.callReleased();
    } 
    else if (callInProgress && transferInProgress) {
      transferInProgress=false;
      callOnHold = false;
      applet.callResumed();
    } 
    else {
      applet.callReleased();
    }
  }
  
  public void callAnswered() {
    // Ignores a report for a call already marked answered, such as one answered through the
    // button, so the applet's callAnswered runs once per call.
    if (!callInProgress) {
      callInProgress = true;      
      applet.callAnswered(ctiConnector.getUserData());
    }
  }
  
  public void transferCancelled() {
    transferInProgress=false;
    callOnHold = false;
    applet.callResumed();
  }
  
  public void callIncoming() {
    applet.callIncoming();
  }
  
  public void logError(String message) {
    applet.printDebugInfo(message, true);
  }
  
  public void logInformation(String message){
    applet.printDebugInfo(message, false);
  }
  
  public boolean isAgentReady() {
    return agentReady;
  }
  
  public void agentLoggedOut() {
    // Does nothing if already logged out; unlike a button logout, it leaves agentReady and the
    // call flags as they were.
    if (connected) {
      connected=false;
      applet.logout();
    }   
  }
  
  public void agentReady(boolean isReady) {
    // Updates the view only on a change, so repeated reports of the same state are silent.
    if (this.agentReady != isReady) {
      this.agentReady = isReady;
      applet.agentReady(this.agentReady);
    }
    
  }
  
}

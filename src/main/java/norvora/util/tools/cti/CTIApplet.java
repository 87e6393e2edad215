/*
 * Builds an applet toolbar of five call-control buttons above a status bar, and acts as the view
 * half of the CTI client. CTIAppletControl owns the call state and calls back into the public
 * methods here, which swap button icons, accessible names and status messages to match. init reads
 * and checks the page parameters first, then creates the control, whose constructor asks this
 * applet for the server and port, and only then builds the GUI. The login and transfer methods
 * open a dialog and hand its result back to the control. When DEBUG is TRUE, diagnostics go to a
 * text area shown under the toolbar.
 */
package norvora.util.tools.cti;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.codec.net.URLCodec;

public class CTIApplet extends JApplet implements CTIAppletInterface{
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Static, so it is shared by every instance loaded by the same class loader; the first instance
   * to build its GUI claims it, and later ones start with login disabled.
   */
  private static boolean stAppletInUse;
  
  private static final String kUtf8 = "UTF-8";
  
  /**
   * Written to only when debug is true, and added to the window only in that case.
   */
  private final JTextArea debugTextArea = new JTextArea();
  
  private JButton loginStatusButton;
  
  private JButton readyStatusButton;
  
  private JButton callStatusButton;
  
  private JButton holdStatusButton;
  
  private JButton transferStatusButton;
  
  private StatusBar statusBar;
  
  private String userName;
  
  private String password;
  
  private String ctiServer;
  
  private int ctiPort;
  
  private String mode;
  
  private boolean debug;
  
  private String ctiUrl;
  
  /**
   * Created in init before the GUI, because setupComponents hands it to every CTIButton.
   */
  private CTIAppletControl appletControl;
  
  public CTIApplet() {
    super();
  }
  
  public void init() {
    super.init();
    
    // Must run first: CTIAppletControl's constructor reads getCTIServer and getCTIPort, and a
    // missing or bad parameter aborts init here with a RuntimeException.
    initializeParameters();
    
    try {
      appletControl = new CTIAppletControl(this, mode);
      
      // invokeAndWait builds the GUI on the event dispatch thread and blocks until it is done.
      // Callbacks made before this point would find the buttons still null. A host that already
      // calls init on that thread gets the GUI built directly, as invokeAndWait throws there.
      if (SwingUtilities.isEventDispatchThread()) {
        initializeGUI();
      } else {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            initializeGUI();
          }
        });
      }
    } catch (Exception e) {
      // Only the message is kept, so a failure in the control's constructor or in building the GUI
      // surfaces as a RuntimeException without its cause.
      throw new RuntimeException(e.getMessage());
    } 
    
    // Runs after the GUI exists; it writes to the text area, which is on screen only in debug
    // mode.
    printParams();
  }
  
  public void destroy() {
    super.destroy();
    
    // Null when init threw before the control was created.
    if (appletControl != null) {
      // Lets the control unwind any transfer, hold, call and login before the applet goes away.
      appletControl.destroy();
    }
  }
  
  protected void initializeGUI() {
    
    // The grid has one column and any number of rows, so the button row and the status bar stack
    // vertically, buttons on top.
    JPanel controlPanel = new JPanel(new LineLayout(0));
    JPanel guiPanel = new JPanel(new GridLayout(0,1));
    
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      // Not a major issue if this fails
    }
    
    AccessibleContext accessContext = getAccessibleContext();
    accessContext.setAccessibleName(Messages.getString("aplt.name.cti")); //$NON-NLS-1$
    accessContext.setAccessibleDescription(Messages.getString("aplt.desc.cti")); //$NON-NLS-1$
    
    setupComponents();
    
    controlPanel.add(loginStatusButton);
    controlPanel.add(readyStatusButton);
    controlPanel.add(callStatusButton);
    controlPanel.add(holdStatusButton);
    controlPanel.add(transferStatusButton);
    
    guiPanel.add(controlPanel);
    guiPanel.add(statusBar);
    guiPanel.setOpaque(false);
    controlPanel.setOpaque(false);
    // Both panels are made transparent so this background colour shows through behind the buttons
    // and the status bar.
    this.getContentPane().setBackground(StatusBar.kBackgroundColour);
    this.getContentPane().add(guiPanel,BorderLayout.NORTH);
    // The debug output shows below the toolbar, only when DEBUG is on.
    if (debug) {
      this.getContentPane().add(new JScrollPane(debugTextArea), BorderLayout.CENTER);
    }
    
    // Shows placeholders until login supplies a place and queue.
    statusBar.setLocationInformation("none","none"); //$NON-NLS-1$ //$NON-NLS-2$
    
    // This check-and-set runs on the event dispatch thread, because init builds the GUI there.
    if (!stAppletInUse) {
      stAppletInUse = true;
    } else {
      statusBar.addInformation("The CTI applet is in use in another window.");
      
      // Only login needs disabling, since setupComponents already left the other four buttons
      // disabled, so this instance can start no CTI action.
      loginStatusButton.setEnabled(false);
    }
    
  }
  
  private void setupComponents() {
    
    // Each CTIButton gets an enabled icon, a disabled icon, the action name that
    // CTIAppletControl.actionPerformed compares against, and the control itself.
    loginStatusButton = new CTIButton("login_green.gif", //$NON-NLS-1$
        "login_disabled.gif", kLoginAction, appletControl); //$NON-NLS-1$
    
    AccessibleContext loginContext = loginStatusButton.getAccessibleContext();
    loginContext.setAccessibleName(Messages.getString("btn.name.login")); //$NON-NLS-1$
    loginContext.setAccessibleDescription(Messages.getString("btn.desc.login")); //$NON-NLS-1$
    
    readyStatusButton = new CTIButton("ready_green.gif", //$NON-NLS-1$
        "ready_disabled.gif", kReadyAction, appletControl); //$NON-NLS-1$
    
    // Only login starts enabled; ready, answer, hold and transfer wait for the login,
    // incoming-call and answer callbacks to enable them.
    readyStatusButton.setEnabled(false);
    
    AccessibleContext readyContext = readyStatusButton.getAccessibleContext();
    readyContext.setAccessibleName(Messages.getString("btn.name.ready")); //$NON-NLS-1$
    readyContext.setAccessibleDescription(Messages.getString("btn.desc.ready")); //$NON-NLS-1$
    
    callStatusButton = new CTIButton("answer_green.gif", //$NON-NLS-1$
        "answer_disabled.gif", kAnswerAction, appletControl); //$NON-NLS-1$
    
    callStatusButton.setEnabled(false);
    
    AccessibleContext callContext = callStatusButton.getAccessibleContext();
    callContext.setAccessibleName(Messages.getString("btn.name.answer")); //$NON-NLS-1$
    callContext.setAccessibleDescription(Messages.getString("btn.desc.answer")); //$NON-NLS-1$
    
    holdStatusButton = new CTIButton("hold_orange.gif", //$NON-NLS-1$
        "hold_disabled.gif", kHoldAction, appletControl); //$NON-NLS-1$
    
    holdStatusButton.setEnabled(false);
    
    AccessibleContext holdContext = holdStatusButton.getAccessibleContext();
    holdContext.setAccessibleName(Messages.getString("btn.name.hold")); //$NON-NLS-1$
    holdContext.setAccessibleDescription(Messages.getString("btn.desc.hold")); //$NON-NLS-1$
    
    transferStatusButton = new CTIButton("transfer_orange.gif", //$NON-NLS-1$
        "transfer_disabled.gif", kTransferAction, appletControl); //$NON-NLS-1$
    
    transferStatusButton.setEnabled(false);
    
    AccessibleContext transferContext = transferStatusButton
        .getAccessibleContext();
    transferContext.setAccessibleName(Messages.getString("btn.name.transfer")); //$NON-NLS-1$
    transferContext.setAccessibleDescription(Messages
        .getString("btn.desc.transfer")); //$NON-NLS-1$
    
    statusBar = new StatusBar();
    AccessibleContext statusContext = statusBar.getAccessibleContext();
    statusContext.setAccessibleName("Status Bar"); //$NON-NLS-1$
    statusContext.setAccessibleDescription("Displays status messages."); //$NON-NLS-1$
    
  }
  
  private void initializeParameters() {
    
    // Required; it is also passed to the login dialog as its starting user name.
    userName = this.getParameter("USERNAME"); //$NON-NLS-1$
    validateParameter(userName, "USERNAME"); //$NON-NLS-1$
    
    String debugParam = this.getParameter("DEBUG"); //$NON-NLS-1$
    // No parameter, or any value other than TRUE in any letter case, leaves debug off.
    debug = (debugParam != null) && debugParam.equalsIgnoreCase("TRUE"); //$NON-NLS-1$
    
    ctiUrl = this.getParameter("CTIURL"); //$NON-NLS-1$
    validateParameter(ctiUrl, "CTIURL"); //$NON-NLS-1$
    
    // Not validated: null or any value other than GENESYS makes the control pick the simulator
    // connector.
    mode = this.getParameter("MODE"); //$NON-NLS-1$
    
    ctiServer = this.getParameter("CTISERVER"); //$NON-NLS-1$
    validateParameter(ctiServer, "CTISERVER"); //$NON-NLS-1$
    
    try {
      // A missing CTIPORT yields null, which Integer.parseInt rejects with NumberFormatException,
      // so missing and non-numeric ports both land in the catch; "8080x" fails while "8080" sets
      // ctiPort to 8080.
      String port = this.getParameter("CTIPORT"); //$NON-NLS-1$
      ctiPort = Integer.parseInt(port);
    } catch (NumberFormatException nfe) {
      throw new RuntimeException("CTI PORT Parameter was invalid: " + //$NON-NLS-1$
          nfe.getMessage());
    }
    
  }
  
  private void validateParameter(String parameter, String param) {
    // Rejects both an absent parameter and an empty one; whitespace such as " " still passes.
    if (parameter == null || parameter.equals("")) { //$NON-NLS-1$
      throw new RuntimeException("Parameter " + param + " was invalid."); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  private void printParams() {
    if (debug) {
      debugTextArea.append("USERNAME: " + userName + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
      debugTextArea.append("PASSWORD: " + password + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
      debugTextArea.append("CTISERVER: " + ctiServer + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
      debugTextArea.append("CTIPORT: " + ctiPort + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
      debugTextArea.append("MODE: " + mode + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
      debugTextArea.append("URL: " + ctiUrl + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }
  
  private void setStatusBarMessage(String message) {
    statusBar.addInformation(message);
  }
  
  /**
   * With debug on, every message goes to the text area; with it off, only errors go to standard
   * error and the rest are dropped. Errors also go to the status bar in both modes, so
   * printDebugInfo(msg, true) with debug off reaches both standard error and the status bar.
   */
  public void printDebugInfo(String message, boolean isError) {
    if (debug) {
      debugTextArea.append(message + "\n"); //$NON-NLS-1$
    } else {
      if (isError){
        System.err.println(message);
      }
    }
    
    if (isError) {
      statusBar.addInformation(message);
    }
  }
  
  public CTITransferInformation getTransferInformation() {
    // A new dialog is made on each call and disposed once its result is read, so nothing carries
    // over between transfers.
    CTITransferDialog transferDialog = new CTITransferDialog();
    
    transferDialog.setLocationRelativeTo(this);
    transferDialog.setVisible(true);
    
    // A null result makes CTIAppletControl treat the transfer as abandoned and send nothing.
    CTITransferInformation info = transferDialog.getTransferInformation();
    transferDialog.dispose();
    
    return info;
  }
  
  public CTILoginInformation getLoginInformation() {
    // Prefilled with the USERNAME parameter; a null result makes CTIAppletControl skip the login.
    CTILoginDialog loginDialog = new CTILoginDialog(userName);
    
    loginDialog.setLocationRelativeTo(this);
    loginDialog.setVisible(true);
    
    CTILoginInformation info = loginDialog.getLoginInformation();
    loginDialog.dispose();
    
    return info;
  }
  
  public String getCTIServer() {
    return ctiServer;
  }
  
  public int getCTIPort() {
    return ctiPort;
  }
  
  /**
   * Called after a warm transfer starts: transfer becomes the complete-transfer button and hold
   * becomes resume, because in CTIAppletControl a hold press now cancels the transfer.
   */
  public void transferInProgress() {
    transferStatusButton.setEnabled(true);
    transferStatusButton.setIcon(new ImageIcon(getClass().getResource(
    "completetransfer_red.gif"))); //$NON-NLS-1$
    transferStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.complete.transfer"));
    transferStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.complete.transfer"));    
    setStatusBarMessage("Call transfer is in progress."); // $NON-NLS-1$
    holdStatusButton.setIcon(new ImageIcon(getClass().getResource("resume_green.gif"))); // $NON-NLS-1$
    holdStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.resume"));
    holdStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.resume"));    
  }
  
  /**
   * The ready button shows the opposite of the current state, so a ready agent sees the not-ready
   * icon and pressing it switches back.
   */
  public void agentReady(boolean ready) {
    if (ready) {
      setStatusBarMessage("Agent ready."); //$NON-NLS-1$
      readyStatusButton.setIcon(new ImageIcon(getClass().getResource(
      "notready_red.gif"))); //$NON-NLS-1$
      
      readyStatusButton.getAccessibleContext().setAccessibleName(
          Messages.getString("btn.name.not.ready"));
      readyStatusButton.getAccessibleContext().setAccessibleDescription(
          Messages.getString("btn.desc.not.ready"));    }
    else {
      setStatusBarMessage("Agent not ready."); //$NON-NLS-1$
      readyStatusButton.setIcon(new ImageIcon(getClass().getResource("ready_green.gif"))); //$NON-NLS-1$
      readyStatusButton.getAccessibleContext().setAccessibleName(
          Messages.getString("btn.name.ready"));
      readyStatusButton.getAccessibleContext().setAccessibleDescription(
          Messages.getString("btn.desc.ready"));
    }
  }
  
  public void login(String place, String queue) {
    
    // A null or empty place or queue shows as "none" on the status bar, the same placeholder used
    // while logged out.
    String localPlace = "none";  //$NON-NLS-1$
    String localQueue = "none";  //$NON-NLS-1$
    
    if ((place != null) && (place.length() > 0)) {
      localPlace = place;
    }
    
    if ((queue != null) && (queue.length() > 0)) {
      localQueue = queue;
    }
    
    setStatusBarMessage("Agent logged in."); //$NON-NLS-1$
    loginStatusButton.setIcon(new ImageIcon(getClass().getResource("logout_red.gif"))); //$NON-NLS-1$
    loginStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.logout"));
    loginStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.logout"));
    
    statusBar.setLocationInformation(localPlace, localQueue);
    // Ready is the only button login enables; answer waits for callIncoming.
    readyStatusButton.setEnabled(true);
  }
  
  /**
   * Disables ready, answer, hold and transfer, resets the login and ready icons and names, clears
   * place and queue and stops any incoming-call indication, so login is left as the button to
   * press next.
   */
  public void logout() {
    setStatusBarMessage("Agent not logged in."); //$NON-NLS-1$
    loginStatusButton.setIcon(new ImageIcon(getClass().getResource("login_green.gif"))); //$NON-NLS-1$
    loginStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.login"));
    loginStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.login"));
    
    readyStatusButton.setEnabled(false);
    readyStatusButton.setIcon(new ImageIcon(getClass().getResource("ready_green.gif"))); //$NON-NLS-1$
    readyStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.ready"));
    readyStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.ready"));
    
    statusBar.stopCallIncoming();
    callStatusButton.setEnabled(false);
    holdStatusButton.setEnabled(false);
    transferStatusButton.setEnabled(false);
    statusBar.setLocationInformation("none", "none"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  public void callIncoming() {
    setStatusBarMessage("Call incoming."); //$NON-NLS-1$
    
    statusBar.setCallIncoming();
    callStatusButton.setEnabled(true);
    // Focus moves to the answer button so the call can be answered from the keyboard at once.
    callStatusButton.requestFocus();
    callStatusButton.setIcon(new ImageIcon(getClass().getResource("answer_green.gif"))); //$NON-NLS-1$
    callStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.answer"));
    callStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.answer"));
    
  }
  
  public void callOnHold() {
    setStatusBarMessage("Call on hold."); //$NON-NLS-1$
    
    holdStatusButton.setIcon(new ImageIcon(getClass().getResource("resume_green.gif"))); //$NON-NLS-1$
    holdStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.resume"));
    holdStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.resume"));
    
  }
  
  public void callResumed() {
    setStatusBarMessage("Call in progress."); //$NON-NLS-1$
    
    holdStatusButton.setIcon(new ImageIcon(getClass().getResource("hold_orange.gif"))); //$NON-NLS-1$
    holdStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.hold"));
    holdStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.hold"));
    
    transferStatusButton.setIcon(new ImageIcon(getClass().getResource(
    "transfer_orange.gif"))); //$NON-NLS-1$ 
    transferStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.transfer"));
    transferStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.transfer"));
  }
  
  /**
   * The answer button turns into release, and hold and transfer are enabled only now that a call
   * exists.
   */
  public void callAnswered(String userData) {
    setStatusBarMessage("Call in progress."); //$NON-NLS-1$
    
    callStatusButton.setIcon(new ImageIcon(getClass().getResource(
    "release_red.gif"))); //$NON-NLS-1$
    callStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.release"));
    callStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.release"));
    
    callStatusButton.setEnabled(true);
    
    holdStatusButton.setEnabled(true);
    transferStatusButton.setEnabled(true);
    statusBar.stopCallIncoming();
    
    // URLCodec uses form encoding, so a space becomes + and reserved characters become percent
    // escapes; userData "id=7 a" is sent as ctiData=id%3D7+a. If encoding throws, the error is
    // reported and ctiData is left empty.
    URLCodec encoder = new URLCodec();
    String encodedUserData = ""; //$NON-NLS-1$
    try {
      encodedUserData = encoder.encode(userData, kUtf8);
    } catch (Exception e) {
      printDebugInfo(e.getMessage(), true);
    } 
    URL url;
    try {
      // The query is appended with ? to CTIURL exactly as given, and the page is shown in the
      // browser target named main.
      url = new URL(ctiUrl + "?ctiData=" + encodedUserData); //$NON-NLS-1$
      printDebugInfo(url.toString(), false);
      getAppletContext().showDocument(url, "main"); //$NON-NLS-1$
    } catch (MalformedURLException e) {
      printDebugInfo(e.getMessage(), true);
      
      setStatusBarMessage("The page associated with incoming call could not be displayed."); //$NON-NLS-1$
    }
    
  }
  
  /**
   * Called both for a plain release and for a completed or direct transfer; it disables answer,
   * hold and transfer and restores their default icons, then reports the ready state read from the
   * control, whose flag a call ending does not change.
   */
  public void callReleased() {
    setStatusBarMessage("Call released/Transfer complete."); //$NON-NLS-1$
    
    callStatusButton.setIcon(new ImageIcon(getClass().getResource("answer_green.gif"))); //$NON-NLS-1$
    callStatusButton.setEnabled(false);
    callStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.answer"));
    callStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.answer"));
    
    statusBar.stopCallIncoming();
    
    transferStatusButton.setEnabled(false);
    transferStatusButton.setIcon(new ImageIcon(getClass().getResource(
    "transfer_orange.gif"))); //$NON-NLS-1$ 
    transferStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.transfer"));
    transferStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.transfer"));
    holdStatusButton.setEnabled(false);
    holdStatusButton.setIcon(new ImageIcon(getClass().getResource("hold_orange.gif"))); //$NON-NLS-1$
    holdStatusButton.getAccessibleContext().setAccessibleName(
        Messages.getString("btn.name.hold"));
    holdStatusButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("btn.desc.hold"));
    
    if (appletControl.isAgentReady()) {
      setStatusBarMessage("Agent ready."); //$NON-NLS-1$
    }
    else {
      setStatusBarMessage("Agent not ready."); //$NON-NLS-1$
    }
    
  }
  
}

package norvora.util.tools.cti;

import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norvora.util.tools.cti.simulator.Agent;
import norvora.util.tools.cti.simulator.Call;
import norvora.util.tools.cti.simulator.TServerSimulator;

/**
 * Test harness: one TServerSimulator per JVM on a free port of this machine, and CTIApplets hosted
 * as javaws hosts them (init on the event dispatch thread), with an AppletStub and AppletContext
 * standing in for the browser that record each page shown.
 */
public final class Toolbar {

  /**
   * Synchronized because showDocument may be called from threads other than the test's. It
   * accumulates across tests.
   */
  public static final List<String> shownPages = Collections.synchronizedList(new ArrayList<String>());

  private static int port;

  private static TServerSimulator server;

  private Toolbar() {
  }

  /**
   * Synchronized so that all tests share one simulator; a port of 0 means it has not been started.
   */
  public static synchronized int simulatorPort() throws Exception {
    if (port == 0) {
      // Binding port 0 asks the system for a free port. The probe is closed so the simulator can
      // bind that port.
      try (ServerSocket probe = new ServerSocket(0)) {
        port = probe.getLocalPort();
      }
      server = new TServerSimulator(port);
      // The simulator starts listening asynchronously. Connecting is tried 102 times, 50 ms apart
      // (about 5 seconds), before the last failure is thrown.
      for (int i = 0; ; i++) {
        try (Socket s = new Socket("localhost", port)) {
          break;
        } catch (Exception e) {
          if (i > 100) {
            throw e;
          }
          Thread.sleep(50);
        }
      }
    }
    return port;
  }

  /** The simulator's latest call to this place. */
  public static Call lastCallTo(String place) {
    // The latest call is the one with the highest call ID; the result is null if the place has had
    // no call.
    Call last = null;
    for (Call call : server.getCalls()) {
      if (place.equals(call.getCallDestination())
          && (last == null || call.getCallID() > last.getCallID())) {
        last = call;
      }
    }
    return last;
  }

  /** A new toolbar, as in a JVM of its own; name/value pairs override the default parameters. */
  public static CTIApplet start(String... params) throws Exception {
    // stAppletInUse is static and blocks a second toolbar in one JVM. Clearing it by reflection
    // makes each start act as a fresh JVM.
    Field inUse = CTIApplet.class.getDeclaredField("stAppletInUse");
    inUse.setAccessible(true);
    inUse.set(null, false);
    return another(params);
  }

  /** A further toolbar in this JVM. */
  public static CTIApplet another(String... params) throws Exception {
    final Map<String, String> values = new HashMap<String, String>();
    // These are the defaults. params are name/value pairs that override them, and an odd count
    // throws ArrayIndexOutOfBoundsException.
    values.put("USERNAME", "agent");
    values.put("CTIURL", "http://localhost/case");
    values.put("CTISERVER", "localhost");
    values.put("CTIPORT", String.valueOf(simulatorPort()));
    for (int i = 0; i < params.length; i += 2) {
      values.put(params[i], params[i + 1]);
    }
    // Each showDocument is recorded as "url target", with an empty target for the one-argument
    // form. Every other method returns null.
    final AppletContext context = (AppletContext) Proxy.newProxyInstance(
        Toolbar.class.getClassLoader(), new Class<?>[] {AppletContext.class},
        (proxy, method, args) -> {
          if (method.getName().equals("showDocument")) {
            shownPages.add(args[0] + " " + (args.length > 1 ? args[1] : ""));
          }
          return null;
        });
    // getParameter returns null for a name not in the map, as for an absent applet parameter.
    final AppletStub stub = (AppletStub) Proxy.newProxyInstance(
        Toolbar.class.getClassLoader(), new Class<?>[] {AppletStub.class},
        (proxy, method, args) -> {
          switch (method.getName()) {
            case "getParameter":
              return values.get(args[0]);
            case "getAppletContext":
              return context;
            case "isActive":
              return true;
            default:
              return null;
          }
        });
    final CTIApplet applet = new CTIApplet();
    applet.setStub(stub);
    // init runs on the event dispatch thread, and any exception it throws reaches the caller
    // through onEdt.
    onEdt(applet::init);
    return applet;
  }

  public static void onEdt(Runnable r) throws Exception {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (InvocationTargetException e) {
      // Unwraps the exception so callers see the one thrown inside the Runnable, such as init's
      // RuntimeException for a bad parameter.
      throw (Exception) e.getCause();
    }
  }

  public static void waitFor(String what, BooleanSupplier condition) throws Exception {
    // 200 polls 50 ms apart, about 10 seconds, before failing with the description.
    for (int i = 0; i < 200; i++) {
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(50);
    }
    fail("Timed out waiting for: " + what);
  }

  /**
   * Searches depth first in component order and returns matches at every depth, excluding c
   * itself.
   */
  public static <T> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Container) {
        found.addAll(find((Container) child, type));
      }
    }
    return found;
  }

  /** The toolbar or dialog button with this action command ("Login", "Ready", ..., "OK"). */
  public static AbstractButton button(Container c, String command) {
    for (AbstractButton b : find(c, AbstractButton.class)) {
      if (command.equals(b.getActionCommand())) {
        return b;
      }
    }
    throw new AssertionError("No button " + command);
  }

  public static void click(Container c, String command) throws Exception {
    // invokeAndWait runs the listeners before returning, so state they set synchronously is
    // visible to the next assertion.
    onEdt(button(c, command)::doClick);
  }

  /** The status bar's texts: place, queue and the message shown. */
  public static String[] status(CTIApplet applet) {
    // The first three FocusableLabels in component order are taken to be place, queue and message.
    List<FocusableLabel> labels = find(applet, FocusableLabel.class);
    return new String[] {labels.get(0).getText(), labels.get(1).getText(),
        labels.get(2).getText()};
  }

  public static void waitForMessage(CTIApplet applet, String message) throws Exception {
    waitFor("message " + message, () -> message.equals(status(applet)[2]));
  }

  /** Presses a toolbar button that opens a dialog, and waits for the dialog to show. */
  public static <T extends Window> T openDialog(CTIApplet applet, String command, Class<T> type)
      throws Exception {
    // The click is queued, not awaited, so this thread stays free to wait for a dialog that may
    // hold the event thread until it closes.
    SwingUtilities.invokeLater(button(applet, command)::doClick);
    return showing(type, type.getSimpleName());
  }

  /** The window of this type, or a dialog of this title, once it shows. */
  public static <T extends Window> T showing(Class<T> type, String title) throws Exception {
    final List<T> shown = new ArrayList<T>();
    waitFor(title, () -> {
      for (Window w : Window.getWindows()) {
        // JDialog itself is matched by title; any other window type is matched by class alone.
        if (type.isInstance(w) && w.isShowing() && (type != JDialog.class
            || title.equals(((JDialog) w).getTitle()))) {
          shown.add(type.cast(w));
          return true;
        }
      }
      return false;
    });
    return shown.get(0);
  }

  /** Fills the login dialog and presses its login button, or Cancel when place is null. */
  public static void login(CTIApplet applet, String place, String queue) throws Exception {
    CTILoginDialog dialog = openDialog(applet, "Login", CTILoginDialog.class);
    List<JTextField> fields = find(dialog, JTextField.class);
    onEdt(() -> {
      // The third and fourth text fields of the login dialog are place and queue.
      fields.get(2).setText(place);
      fields.get(3).setText(queue);
    });
    click(dialog, place == null ? "Cancel" : "OK");
    // An empty event-thread task returns only after events queued by the click have run.
    onEdt(() -> { });
  }

  public static void loginReady(CTIApplet applet, String place) throws Exception {
    login(applet, place, "sales");
    // Both the toolbar message and the simulator's status are awaited, so a call placed next will
    // ring.
    waitFor("logged in at " + place, () -> place.equals(status(applet)[0]));
    click(applet, "Ready");
    waitForMessage(applet, "Agent ready.");
    waitFor("simulator lists " + place + " ready",
        () -> TServerSimulator.getAgent(place).getStatus() == Agent.kReady);
  }

  /** Logs in ready at the place, and answers a call that the simulator places there. */
  public static void answerCall(CTIApplet applet, String place) throws Exception {
    loginReady(applet, place);
    answerNextCall(applet, place);
  }

  /** Answers a call that the simulator places at the place where the agent is ready. */
  public static void answerNextCall(CTIApplet applet, String place) throws Exception {
    // 1234 is the origin that the transfer tests look for at the receiving place.
    TServerSimulator.placeCall("1234", place, new HashMap<String, String>());
    waitFor("ringing at " + place, () -> enabled(applet, "Answer"));
    click(applet, "Answer");
    // Hold becoming enabled is the sign that the answer took effect.
    waitFor("answered at " + place, () -> enabled(applet, "Hold"));
  }

  /** Fills the transfer dialog with the extension and presses Transfer. */
  public static void transfer(CTIApplet applet, String extension, boolean warm) throws Exception {
    CTITransferDialog dialog = openDialog(applet, "Transfer", CTITransferDialog.class);
    onEdt(() -> {
      find(dialog, JTextField.class).get(0).setText(extension);
      find(dialog, JCheckBox.class).get(0).setSelected(warm);
    });
    click(dialog, "OK");
    onEdt(() -> { });
  }

  public static boolean enabled(CTIApplet applet, String command) {
    return button(applet, command).isEnabled();
  }

  public static String buttonName(CTIApplet applet, String command) {
    // The accessible name tracks the button's current label (Release, Resume, ...), while the
    // action command stays fixed.
    return button(applet, command).getAccessibleContext().getAccessibleName();
  }
}

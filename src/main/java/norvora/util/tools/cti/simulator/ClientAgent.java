package norvora.util.tools.cti.simulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class represents a user logged into a particular location. Only one user can
 * be logged in at a particular location.
 *
 */
public class ClientAgent extends Agent {

  private static final long serialVersionUID = 1L;

  private static final String kSimulatorPackage = "norvora.util.tools.cti.simulator.";

  /**
   * Along with simulator-package classes, these are the only classes the input stream will
   * resolve. Any type sent over the socket, including types nested inside the user data maps, must
   * be listed here.
   */
  private static final Set<String> kStreamClasses = new HashSet<String>(
      Arrays.asList("java.lang.String", "java.lang.Integer",
          "java.lang.Number", "java.lang.Boolean", "java.util.HashMap",
          "java.util.LinkedHashMap", "java.util.Hashtable"));

  private final List<AgentListener> listenerList;

  private ObjectOutputStream outputStream;

  private ObjectInputStream inputStream;

  private ClientListenerThread clientListenerThread;

  private Socket socket;

  /**
   * Creates a user.
   *
   */
  public ClientAgent(String agentID, String location) {
    super(agentID, location);

    listenerList = new CopyOnWriteArrayList<AgentListener>();
  }

  /**
   * Log a user into TServer
   *
   * @param hostname
   *          Name of the server.
   * @param port
   *          Port to connect to.
   * @throws Exception
   */
  public void login(String hostname, int port) throws Exception {

    // initialise streams
    socket = new Socket(hostname, port);
    // The output stream is created before the input stream. This order matters because the
    // ObjectInputStream constructor blocks until the peer's stream header arrives, and the server
    // creates its streams in the opposite order.
    outputStream = new ObjectOutputStream(socket.getOutputStream());

    final Agent agent = new Agent(super.getAgentId(), super.getLocation());
    agent.setStatus(Agent.kNotReady);
    // reset() clears the stream's back-reference cache, so a reused or changed object is written
    // out again rather than as a reference to its earlier state.
    outputStream.reset();
    outputStream.writeObject(agent);

    final Object serverAgent;
    try {
      inputStream = createInputStream(socket.getInputStream());
      // Blocks until the server answers the login. The reply is the agent object with the status
      // the server assigned.
      serverAgent = inputStream.readObject();
    } catch (Exception e) {
      // No reply leaves no connection open.
      socket.close();
      throw e;
    }
    if (serverAgent instanceof Agent) {

      // the server answers with logged out when the location is taken
      if (((Agent) serverAgent).getStatus() == Agent.kLoggedOut) {
        // close streams
        inputStream.close();
        outputStream.close();
        socket.close();
        throw new Exception(
            "Another agent is currently logged at this location.");
      } else {
        clientListenerThread = new ClientListenerThread();
        clientListenerThread.start();
      }
    } else {
      // close streams
      inputStream.close();
      outputStream.close();
      socket.close();
      throw new Exception("Unexpected data recieved from TServer.");
    }
  }

  private static ObjectInputStream createInputStream(InputStream in)
      throws IOException {

    return new ObjectInputStream(in) {
      protected Class<?> resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException {

        final String name = desc.getName();
        // Rejects a class before it is loaded unless it is in the simulator package or in
        // kStreamClasses.
        if (!name.startsWith(kSimulatorPackage)
            && !kStreamClasses.contains(name)) {
          throw new InvalidClassException(name, "Unexpected class in stream");
        }
        return super.resolveClass(desc);
      }
    };
  }

  /**
   * The server is told first, and the local status changes only if the write does not throw.
   */
  public void ready() throws Exception {

    final Agent agent = new Agent(super.getAgentId(), super.getLocation());
    agent.setStatus(Agent.kReady);
    outputStream.reset();
    outputStream.writeObject(agent);
    setStatus(Agent.kReady);
  }

  /**
   * Not ready is also the status a new login starts in.
   */
  public void notReady() throws Exception {

    final Agent agent = new Agent(super.getAgentId(), super.getLocation());
    agent.setStatus(Agent.kNotReady);
    outputStream.reset();
    outputStream.writeObject(agent);
    setStatus(Agent.kNotReady);
  }

  public void sendNotification(CallNotification call) throws Exception {

    outputStream.reset();
    outputStream.writeObject(call);

  }
  public void sendNotification(TransferNotification notification) throws Exception {

    outputStream.reset();
    outputStream.writeObject(notification);

  }

  /**
   * The server uses the logout to free the location and end its listener for this client.
   */
  public void logout() throws Exception {

    final Agent agent = new Agent(super.getAgentId(), super.getLocation());
    agent.setStatus(Agent.kLoggedOut);
    outputStream.reset();
    outputStream.writeObject(agent);
    setStatus(Agent.kLoggedOut);

    // The server closes the connection once it has read the logout; the listening thread ends
    // then. Closing first would break the server's replies to requests still queued before it.
    clientListenerThread.join(1000);

    // close streams
    inputStream.close();
    outputStream.close();
    socket.close();
  }

  public void registerListener(AgentListener listener) {

    listenerList.add(listener);
  }

  public void removeListener(AgentListener listener) {

    listenerList.remove(listener);
  }

  /**
   * Runs on the listener thread, not the caller's thread. The list is copied on each change, so
   * adding or removing a listener at the same time does not disturb the iteration.
   */
  void notifyListeners(CallNotification call) {

    Iterator<AgentListener> listenerIterator = listenerList.iterator();
    while (listenerIterator.hasNext()) {

      final AgentListener listener = listenerIterator.next();
      listener.handleInteractionEvent(call);
    }
  }

  /**
   * Class to create new thread to handle calls to the client
   *
   */
  class ClientListenerThread extends Thread {

    private boolean stop;

    public void run() {

      while (!stop) {

        Object serverRequest = null;
        try {

          serverRequest = inputStream.readObject();
          // An Integer from the server ends the loop. Any read error, such as the socket closing
          // on logout, also ends it.
          if (serverRequest instanceof Integer) {
            stop = true;
          } else if (serverRequest instanceof CallNotification) {
            // pass the notification from the server on to the listeners
            notifyListeners((CallNotification) serverRequest);
          }

        } catch (Exception e) {
          stop = true;
        }

      }

    }

    void stopThread() {

      stop = true;
    }
  }

}

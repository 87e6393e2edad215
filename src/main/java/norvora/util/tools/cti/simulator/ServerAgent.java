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
import java.util.Map;
import java.util.Set;

/**
 * Class represents a user logged into a particular location. Only one user can
 * be logged in at a particular location.
 *
 */
public class ServerAgent extends Agent {

  private static final long serialVersionUID = 1L;

  private static final String kSimulatorPackage = "norvora.util.tools.cti.simulator.";

  /**
   * Must stay in step with the list in ClientAgent, since both ends accept only these classes.
   */
  private static final Set<String> kStreamClasses = new HashSet<String>(
      Arrays.asList("java.lang.String", "java.lang.Integer",
          "java.lang.Number", "java.lang.Boolean", "java.util.HashMap",
          "java.util.LinkedHashMap", "java.util.Hashtable"));

  private AgentListenerThread agentThread;

  private ObjectOutputStream outputStream;

  private ObjectInputStream inputStream;

  private final Socket socket;

  private boolean registered;

  /**
   * Creates a user.
   *
   */
  public ServerAgent(Socket socket) throws Exception {
    // The placeholder ID and location are replaced by the client's values in login().
    super("Unknown", "Unknow");

    setStatus(Agent.kLoggedOut);
    this.socket = socket;

    // start thread to listen on this client.

    agentThread = new AgentListenerThread(this.socket);
    agentThread.start();

  }

  /**
   * Registers a client and assigns it to a unique logged in location
   *
   * @param agent
   * @throws Exception
   */
  boolean login(Agent agent) throws Exception {

    // set initial location

    super.setLocation(agent.getLocation());
    super.setAgentID(agent.getAgentId());

    // If the location is taken, the client gets kLoggedOut back and the connection is closed.
    // ClientAgent treats that reply as a rejection.
    if (!TServerSimulator.isLocationAvailable(agent.getLocation())) {

      agent.setStatus(Agent.kLoggedOut);
      outputStream.reset();
      outputStream.writeObject(agent);

      outputStream.close();
      inputStream.close();
      socket.close();

      // stop the listener thread.
      agentThread.stopThread();
      return false;
    } else {
      // add to the list of agents.
      TServerSimulator.registerAgent(this);

      // notify the client, agent starts as not ready
      agent.setStatus(Agent.kNotReady);
      outputStream.reset();
      outputStream.writeObject(agent);
      setStatus(Agent.kNotReady);

      return true;
    }
  }

  /**
   * Closing the output stream can throw. In that case the stream and thread references are
   * cleared, and stopThread is skipped.
   */
  public void logout() {

    setStatus(Agent.kLoggedOut);
    try {
      // close the streams
      outputStream.close();

      // stop the listening thread.
      agentThread.stopThread();

    } catch (Exception e) {
      outputStream = null;
      agentThread = null;
    }
  }

  public void placeCall(String destination, Map<String, String> callData)
      throws Exception {

    // only a ready agent can take calls
    if (getStatus() != Agent.kReady) {
      throw new Exception("User was busy or not ready for calls.");
    }

    Call call = new Call(destination, this, callData);
    call.sendCall();
    // add to call list.
    TServerSimulator.registerCall(call);
  }

  private static ObjectInputStream createInputStream(InputStream in)
      throws IOException {

    return new ObjectInputStream(in) {
      protected Class<?> resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException {

        final String name = desc.getName();
        if (!name.startsWith(kSimulatorPackage)
            && !kStreamClasses.contains(name)) {
          throw new InvalidClassException(name, "Unexpected class in stream");
        }
        return super.resolveClass(desc);
      }
    };
  }

  public void sendNotification(CallNotification call) throws Exception {

    outputStream.reset();
    outputStream.writeObject(call);

  }

  /**
   * Class to create new thread to handle calls to the client
   *
   */
  private final class AgentListenerThread extends Thread {

    private final Socket socket;

    private boolean stop;

    AgentListenerThread(Socket socket) throws Exception {

      this.socket = socket;
      // initialise streams
      inputStream = createInputStream(socket.getInputStream());
      outputStream = new ObjectOutputStream(socket.getOutputStream());

    }

    public void run() {

      while (!stop) {

        Object clientRequest = null;
        try {

          clientRequest = inputStream.readObject();
          if (clientRequest instanceof Agent) {

            Agent cr = (Agent) clientRequest;

            // The first Agent message is the login; later ones are status changes.
            if (!registered) {
              registered = login(cr);
            } else {
              setStatus(cr.getStatus());
              if (getStatus() == Agent.kLoggedOut) {
                stop = true;
                // close streams
                outputStream.close();
                inputStream.close();
                socket.close();
              }
            }

          } else if (clientRequest instanceof CallNotification) {
            final CallNotification call = (CallNotification) clientRequest;
            // look up the call by its ID
            TServerSimulator.getCall(call.getCallID()).receivedNotification(
                call);
          } else if (clientRequest instanceof TransferNotification) {
            final TransferNotification transfer = (TransferNotification) clientRequest;
            // look up the call by its ID
            TServerSimulator.getCall(transfer.getCallID()).transferNotification(
                transfer);
          }

        } catch (Exception e) {
          e.printStackTrace();
          stop = true;
          // Nothing more is read from this client, so it is logged out, freeing its location.
          logout();
        }

      }

    }

    void stopThread() {

      stop = true;
    }
  }

}

package norvora.util.tools.cti.simulator;

import java.net.ServerSocket;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

/**
 * Class represents TServer.
 *
 */
public class TServerSimulator {

  /**
   * Both tables are static, so they are shared by all simulator instances in one JVM. Hashtable
   * makes each single operation synchronized.
   */
  private static Hashtable<String, Agent> stAgentsAndLocations = new Hashtable<String, Agent>();

  private static Hashtable<Integer, Call> stCalls = new Hashtable<Integer, Call>();

  private static int stNextCallID = 1;

  private final AgentRegistrationThread agentRegistrationThread;

  /**
   * Creates a TServer Simulator
   *
   * @param port
   *          Port to listen on.
   */
  public TServerSimulator(int port) {

    // start thread listening for requests to login.
    agentRegistrationThread = new AgentRegistrationThread(port);
    agentRegistrationThread.start();
  }

  public void stopTServer() {

    agentRegistrationThread.stopThread();
  }

  public static Collection<Agent> getAgents() {

    // This is a live view of the table, so table models see later registrations without another
    // update call.
    return stAgentsAndLocations.values();
  }

  public static void registerAgent(ServerAgent agent) {

    // Keyed by location, so a new login at a location replaces the agent stored there.
    stAgentsAndLocations.put(agent.getLocation(), agent);
  }

  public static void registerCall(Call call) {

    stCalls.put(new Integer(call.getCallID()), call);
  }

  public Collection<Call> getCalls() {

    return stCalls.values();
  }

  public static Call getCall(int callID) {

    return stCalls.get(new Integer(callID));
  }

  /**
   * A location is free when no agent has used it or when the last agent there has logged out.
   */
  public static boolean isLocationAvailable(String location) {

    final Agent agent = stAgentsAndLocations.get(location);
    if (agent == null) {
      return true;
    } else if (agent.getStatus() == Agent.kLoggedOut) {
      // the agent at this location has logged out
      return true;
    } else {
      return false;
    }
  }

  public static Agent getAgent(String location) {

    return stAgentsAndLocations.get(location);
  }

  public static void placeCall(String destination, String location,
      Map<String, String> callData) throws Exception {

    final ServerAgent agent = (ServerAgent) getAgent(location);
    if (agent != null) {
      agent.placeCall(destination, callData);
    } else {
      throw new Exception("No agent logged into this location.");
    }
  }

  /**
   * Synchronized so that concurrent callers never receive the same ID. IDs start at 1.
   */
  public synchronized static int getNextCallID() {

    return stNextCallID++;
  }

  /**
   * Class to create new thread to handle login requests from the client
   *
   */
  private final class AgentRegistrationThread extends Thread {

    private volatile boolean stop;

    private volatile ServerSocket serverSocket;

    private int port = 101;

    AgentRegistrationThread(int port) {

      this.port = port;
    }

    public void run() {

      try {
        // Failing to bind the port ends the whole JVM.
        serverSocket = new ServerSocket(port);
      } catch (Exception e) {
        System.out.println(e.getMessage());
        System.exit(1);
      }

      while (!stop) {
        try {
          // Each accepted socket gets a ServerAgent whose own thread handles the login. The stop
          // flag is checked after accept returns, or after stopThread closes the socket under it.
          new ServerAgent(serverSocket.accept());
        } catch (Exception ioe) {
          System.out.println(ioe.getMessage());
        }
      }

    }

    void stopThread() {

      stop = true;
      try {
        // Closing the socket ends a blocked accept and frees the port.
        if (serverSocket != null) {
          serverSocket.close();
        }
      } catch (Exception e) {
        System.out.println(e.getMessage());
      }
    }
  }

}

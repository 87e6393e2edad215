package norvora.util.tools.cti.simulator;

import java.io.Serializable;
import java.util.Objects;

/**
 * The <code>Agent</code> class represents an agent known to the simulated
 * TServer, identified by an agent ID and the location of the station where
 * the agent answers calls.
 */
public class Agent implements Serializable {

  /**
   * Static value to denote that the agent is logged in and ready for calls
   * <p>
   * Value is <code>0</code>
   */
  public final static int kReady = 0;

  /**
   * Static value to denote that the agent is logged in but not ready for calls
   * <p>
   * Value is <code>1</code>
   */
  public final static int kNotReady = 1;

  /**
   * Static value to denote that the agent is logged out. This is the default
   * status of a newly created agent.
   * <p>
   * Value is <code>3</code>
   */
  public final static int kLoggedOut = 3;

  /**
   * Static value to denote that the agent is busy with a call and is ready to
   * answer a call from their queue
   * <p>
   * Value is <code>4</code>
   */
  public final static int kBusyReady = 4;

  /**
   * Static value to denote that the agent is busy with another call
   * <p>
   * Value is <code>5</code>
   */
  public final static int kBusyNotReady = 5;

  /**
   * Static value denoting the agent is busy (used by notifications)
   * <p>
   * Value is <code>6</code>
   */
  public final static int kBusy = 6;

  /**
   * Static value denoting the agent is not busy and has finished with their
   * call (used by notifications)
   * <p>
   * Value is <code>7</code>
   */
  public final static int kNotBusy = 7;

  /**
   * Unique id used to identify this <code>Agent</code> over the serial stream
   */
  private final static long serialVersionUID = 1;

  /** The agent's unique ID used when communication over the link */
  private String agentID;

  /** The location of the agent's station that they use to answer calls */
  private String location;

  /** The status of the agent */
  private int status = kLoggedOut;

  /**
   * Creates an agent
   * 
   * @param agentID
   *          A <code>String</code> value to be used as the agent's
   *          identification
   * @param location
   *          A <code>String</code> object which represents the phone number
   *          that the agent can be reached on.
   */
  public Agent(String agentID, String location) {
    this.agentID = agentID;
    this.location = location;
  }

  /**
   * Get the location of the agent's station where they answer calls
   * 
   * @return The location to be retrieved
   */
  public String getLocation() {
    return this.location;
  }

  /**
   * Retrieve the id of the agent.
   * 
   * @return The agent ID to be retrieved
   */
  public String getAgentId() {
    return this.agentID;
  }

  /**
   * Retrieve string representing the agent's status.
   * 
   * @return A description of the agent's status
   */
  public String getStatusString() {
    switch (status) {
      case kReady:
        return "Ready"; //$NON-NLS-1$
      case kNotReady:
        return "Not Ready"; //$NON-NLS-1$
      // Status 2 has no named constant but is still reported as logged in.
      case 2:
        return "Logged In"; //$NON-NLS-1$
      case kBusyReady:
        return "Busy Ready"; //$NON-NLS-1$
      case kLoggedOut:
        return "Logged Out"; //$NON-NLS-1$
      case kBusyNotReady:
        return "Busy Not Ready"; //$NON-NLS-1$
      // kBusy and kNotBusy fall through to "Unknown". setStatus converts those two values and
      // never stores them directly.
      default:
        return "Unknown"; //$NON-NLS-1$
    }
  }

  /**
   * Sends a call notification to the agent. Not implemented by this class.
   * 
   * @param call
   *          The notification to send
   * @throws Exception
   *           Always, as sending is unimplemented here
   */
  public void sendNotification(CallNotification call) throws Exception {
    throw new Exception("Unimplemented");
  }

  /**
   * Retrieve the agent's status to if they are logged in, logged out busy,
   * ready... etc
   * 
   * @return The status to be retrieved
   */
  public int getStatus() {
    return this.status;
  }

  /**
   * Set the status of the agent instance to be one of the agent status values
   * which includes Status.
   * 
   * @param status
   *          The status to set
   */
  public void setStatus(int status) {
    // Ready or not-ready requests made during a call keep the agent busy and only change which
    // busy state it is in. The recursive call lands in the plain assignment branch, so it does not
    // recurse again.
    if ((status == Agent.kReady)
      && ((this.status == Agent.kBusyNotReady) || (this.status == Agent.kBusyReady))) {
      setStatus(Agent.kBusyReady);
    } else if ((status == Agent.kNotReady)
      && ((this.status == Agent.kBusyNotReady) || (this.status == Agent.kBusyReady))) {
      setStatus(Agent.kBusyNotReady);
    } else if (status == Agent.kBusy) {
      if (this.status == Agent.kReady) {
        this.status = Agent.kBusyReady;
      } else if (this.status == Agent.kNotReady) {
        this.status = Agent.kBusyNotReady;
      }
    } else if (status == Agent.kNotBusy) {
      if (this.status == Agent.kBusyReady) {
        this.status = Agent.kReady;
      } else if (this.status == Agent.kBusyNotReady) {
        this.status = Agent.kNotReady;
      }
    } else {
      this.status = status;
    }
  }

  protected void setLocation(String location) {
    this.location = location;
  }

  protected void setAgentID(String agentID) {
    this.agentID = agentID;
  }

  /**
   * Overridden equals method that compares the two call endpoints to see if
   * they are the same endpoint. The way the values are compared is on whether
   * the locations are equal and the agent IDs are equal. If either the
   * locations are not equal or the agent ids are not equal then the two agents
   * are not equal.
   * 
   * @param o
   *          The call endpoint to be compared
   * @return <code>true</code> if the two objects are equal (they must share the
   *         same agent ID <b>AND</b> the same location) otherwise return
   *         <code>false</code>
   */
  public boolean equals(Object o) {
    // Anything that is not an Agent, null included, is not equal.
    final Agent callPoint = (o instanceof Agent) ? (Agent) o : null;
    if (callPoint == null) {
      return false;
    }
    if (callPoint == this) {
      return true;
    }
    return locationsAreEqual(callPoint) && agentIDsAreEqual(callPoint);
  }

  /**
   * Compares the locations of the call endpoint objects see if they are equal
   * <p>
   * Either location may be <code>null</code>
   * 
   * @param callPoint
   *          The call endpoint to be compared
   * @return <code>true</code> if the two objects locations are equal otherwise
   *         return <code>false</code>
   */
  private boolean locationsAreEqual(Agent callPoint) {
    // Two null locations count as equal; a null on only one side counts as unequal.
    return (callPoint.getLocation() == null && this.getLocation() == null)
      || (callPoint.getLocation() != null
        && callPoint.getLocation().equals(this.getLocation()));
  }

  /**
   * Compares the agent ids of the call endpoint objects see if their ids are
   * equal.
   * 
   * @param callPoint
   *          The call endpoint to be compared
   * @return <code>true</code> if the two objects agent ids are equal otherwise
   *         return <code>false</code>
   */
  private boolean agentIDsAreEqual(Agent callPoint) {
    return ((callPoint.getAgentId() == null) && (this.getAgentId() == null))
      || (callPoint.getAgentId() != null
        && callPoint.getAgentId().equals(this.getAgentId()));
  }

  /**
   * Hashes the agent ID and location that equals compares, so equal agents hash alike.
   */
  public int hashCode() {
    return Objects.hash(agentID, location);
  }

}

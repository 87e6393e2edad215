package norvora.util.tools.cti;

/**
 * An abstract CTI connector class which extenders must implement at the
 * implementation level for their CTI solution.
 *</p>
 * Implementing classes must be able to provide all the functionality described
 * by the methods. Specifically, implementers must provide a server and
 * separate queue and place concepts.
 *</p>
 * This class is not designed to be thread safe from one instance. It is
 * expected that this instance will be constructed and initialized from a single
 * thread. Once initialized, the implementing class may internally synchronize
 * methods if required.
 *</p>
 * Implementing classes should notify the supplied listener of exceptional or
 * important system events. The information logging facility can be used to
 * provide other dialog entry details to the view (for example, server activity,
 * message notifications etc.).
 * 
 * 
 */
public abstract class NorvoraCTIConnector {

	/**
	 * The application name used to identify the CTI server integration.
	 */
	protected final static String kApplicationName = "NorvoraCTIAgent";

	/**
	 * The CTI server address.
	 */
	private String serverAddress;
	/**
	 * The CTI server port.
	 */
	private int serverPort;

	/**
	 * The reference to the listener object specified in <code>init</code>.
	 */
	private NorvoraCTIListener ctiListener;

	/**
	 * Attempts to initialize the connector with the specified listener
	 * reference, server address, and server port.
	 * 
	 * @param listener
	 *            The listener for Java events.
	 * @param server
	 *            The server address.
	 * @param port
	 *            The server port.
	 * @throws Exception
	 *             If a parameter error occurs.
	 */
	public void init(final NorvoraCTIListener listener, final String server,
			final int port) throws Exception {
		// All three fields are assigned before the null check, so a failed call still leaves the
		// server address and port set, and the listener null.
		ctiListener = listener;
		serverAddress = server;
		serverPort = port;
		// Subclasses may then rely on getCTIListener() being non-null only after init returned
		// without throwing; before init it is null.
		if (ctiListener == null) {
			throw new Exception("Listener reference cannot be null");
		}
	}

	/**
	 * Attempts to login to the CTI with the specified username, password,
	 * place, and queue.
	 * 
	 * @param username
	 *            The CTI username.
	 * @param password
	 *            The CTI password.
	 * @param place
	 *            The CTI place.
	 * @param queue
	 *            The CTI queue.
	 * @return <code>true</code> if login succeeded, or <code>false</code> if
	 *         login failed.
	 */
	public abstract boolean login(final String username, final String password,
			final String place, final String queue);

	/**
	 * Attempts to retrieve the user data from the CTI.
	 * 
	 * @return The user data.
	 */
	public abstract String getUserData();

	/**
	 * Logs out from the CTI.
	 * 
	 * @return <code>true</code> if logout succeeded, or <code>false</code> if
	 *         logout failed.
	 */
	public abstract boolean logout();

	/**
	 * Release the call from the CTI.
	 * 
	 * @return <code>true</code> if releasing the call succeeded, or
	 *         <code>false</code> if not.
	 */
	public abstract boolean releaseCall();

	/**
	 * Transfers the call to the specified extension.
	 * 
	 * @param extension
	 *            The transfer target.
	 * @return <code>true</code> if transfer succeeded, or <code>false</code>
	 *         if transfer failed.
	 */
	public abstract boolean transferCall(final String extension);

	/**
	 * Initiates a warm or cold transfer to the specified extension.
	 * 
	 * @param extension
	 *            The transfer target.
	 * @return <code>true</code> if the initiation of the transfer succeeded,
	 *         or <code>false</code> if transfer failed.
	 */
	public abstract boolean initiateTransfer(final String extension);

	/**
	 * Cancels the transfer in progress.
	 * 
	 * @return <code>true</code> if the cancellation succeeded, or
	 *         <code>false</code> if it failed.
	 */
	public abstract boolean cancelTransfer();

	/**
	 * Completes the transfer.
	 *
	 * @return <code>true</code> if the transfer was completed, or
	 *         <code>false</code> if not
	 */
	public abstract boolean completeTransfer();

	/**
	 * Marks the agent as ready to take a call or not.
	 * 
	 * @param readyState
	 *            <code>true</code> to mark the agent as ready for a call, or
	 *            <code>false</code> is not.
	 * @return <code>true</code> if the agent and system were marked as ready or
	 *         not (depending on the ready state), or <code>false</code> if the
	 *         ready state could not be set.
	 */
	public abstract boolean agentReady(final boolean readyState);

	/**
	 * Resumes the call on hold.
	 * 
	 * @return <code>true</code> if the call on hold was resumed or
	 *         <code>false</code> if not
	 */
	public abstract boolean resumeCall();

	/**
	 * Puts the current call on hold.
	 * 
	 * @return <code>true</code> if the call was put on hold or
	 *         <code>false</code> if not
	 */
	public abstract boolean holdCall();

	/**
	 * Answers the call from the CTI.
	 * 
	 * @return <code>true</code> if the call was answered or
	 *         <code>false</code> if not
	 */
	public abstract boolean answerCall();

	/**
	 * Retrieves the server address.
	 *
	 * @return the server address property.
	 */
	public String getServerAddress() {
		// Null until init has been called.
		return serverAddress;
	}

	/**
	 * Retrieves the server port.
	 *
	 * @return the server port property.
	 */
	public int getServerPort() {
		// Zero until init has been called; the port is not range checked.
		return serverPort;
	}

	/**
	 * Retrieves the CTI listener.
	 *
	 * @return the CTI listener property.
	 */
	protected final NorvoraCTIListener getCTIListener() {
		// Final so subclasses cannot replace the listener that init validated.
		return ctiListener;
	}

}

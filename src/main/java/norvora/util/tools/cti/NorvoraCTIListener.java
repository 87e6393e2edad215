package norvora.util.tools.cti;

/**
 * Interface which may be implemented to listen for Java events from a
 * <code>NorvoraCTIConnector</code>.
 * 
 * 
 */
public interface NorvoraCTIListener {

	/**
	 * Logs the informational message to the CTI console.
	 * 
	 * @param message
	 *            The message.
	 */
	void logInformation(final String message);

	/**
	 * Logs the error message to the CTI console.
	 * 
	 * @param message
	 *            The message.
	 */
	void logError(final String message);

	/**
	 * Call the method to notify that a call is incoming.
	 *
	 * This usage would normally show a message of an incoming call.
	 */
	void callIncoming();

	/**
	 * Call the method to notify that a call has been answered.
	 *
	 * This usage would normally show a message of a call being in progress.
	 */
	void callAnswered();

	/**
	 * Call the method to notify that a call has ended.
	 * 
	 * This usage would normally show a message of the call being ended.
	 */
	void callEnded();

	/**
	 * Notifies that a transfer has been cancelled.
	 */
	void transferCancelled();

	/**
	 * Notifies that the agent has logged out.
	 */
	void agentLoggedOut();

	/**
	 * Notifies that the agent is ready for a call.
	 * 
	 * @param ready
	 *            <code>true</code> if the agent is ready for call, or
	 *            <code>false</code> if not.
	 */
	void agentReady(final boolean ready);

}

package norvora.util.tools.cti;

/**
 * Stores the login information for the <code>NorvoraCTIConnector</code>.
 * 
 * 
 */
public class CTILoginInformation {

	/**
	 * Stores the CTI username.
	 */
	private final String ctiUsername;
	/**
	 * Stores the CTI password.
	 */
	private final String ctiPassword;
	/**
	 * Stores the CTI place.
	 */
	private final String ctiPlace;
	/**
	 * Stores the CTI queue.
	 */
	private final String ctiQueue;

	/**
	 * Creates the login details with the specified CTI login details.
	 * 
	 * @param anUsername
	 *            The CTI username.
	 * @param aPassword
	 *            The CTI password.
	 * @param aPlace
	 *            The CTI place.
	 * @param aQueue
	 *            The CTI queue.
	 */
	public CTILoginInformation(final String anUsername,
			final String aPassword, final String aPlace, final String aQueue) {
		
		// Values are stored as given, with no null or empty checks; an empty dialog field arrives
		// here as an empty string.
		ctiUsername = anUsername;
		ctiPassword = aPassword;
		ctiPlace = aPlace;
		ctiQueue = aQueue;
		
	}

	/* Standard getter methods */

	public String getPassword() {

		// The password is held as a plain String and returned unchanged to every caller.
		return ctiPassword;

	}

	public String getPlace() {

		return ctiPlace;

	}

	public String getQueue() {

		return ctiQueue;

	}

	public String getUsername() {

		return ctiUsername;

	}

}

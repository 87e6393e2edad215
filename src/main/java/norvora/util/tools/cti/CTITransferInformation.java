package norvora.util.tools.cti;

/**
 * Stores the transfer information for the <code>NorvoraCTIConnector</code>.
 * 
 * 
 */
public class CTITransferInformation {

	/**
	 * Stores the transfer extension.
	 */
	private final String ctiExtension;
	/**
	 * Specifies whether warm transfers are used.
	 */
	private final boolean ctiWarmTransfer;

	/**
	 * Creates the transfer information with the specified extension and warm
	 * transfer flag.
	 * 
	 * @param anExtension
	 *            The transfer extension.
	 * @param warmTransfer
	 *            Whether warm transfers are used.
	 */
	public CTITransferInformation(final String anExtension, 
		final boolean warmTransfer) {
		
		// The extension is stored unchecked; it may be empty when it comes from the dialog.
		ctiExtension = anExtension;
		ctiWarmTransfer = warmTransfer;
		
	}

	public String getExtension() {

		return ctiExtension;

	}

	/**
	 * Callers use this to choose between a direct transfer and the initiate and complete sequence.
	 */
	public boolean isWarmTransfer() {

		return ctiWarmTransfer;

	}

}

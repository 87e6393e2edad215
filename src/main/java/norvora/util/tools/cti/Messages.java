package norvora.util.tools.cti;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

  private static final String BUNDLE_NAME = "norvora.util.tools.cti.CTIApplet"; //$NON-NLS-1$

  /**
   * Loaded once when the class initialises. A missing bundle makes the class fail to load, not
   * getString.
   */
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {

  }

  /**
   * Search the resource bundle CTIApplet.properties and find the message for
   * the key. If missing return ![key]! to denote a missing key in the
   * properties file.
   *
   *
   * @param key
   *          the key presented to the method as a string
   * @return return the message associated with that key.
   */
  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      System.err.println("Missing CTI Applet message for key: " + key); //$NON-NLS-1$
      // Missing keys come back as "!key!", so the gap shows up in the interface instead of
      // throwing.
      return '!' + key + '!';
    }
  }
}

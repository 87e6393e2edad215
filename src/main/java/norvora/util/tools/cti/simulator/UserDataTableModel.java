package norvora.util.tools.cti.simulator;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * The class models data suitable for display in the user data table on the
 * server
 */
public class UserDataTableModel extends AbstractTableModel {

  private static final long serialVersionUID = 1L;

  // map user data that is passed through from local events.
  private final HashMap<String, String> userData;

  public UserDataTableModel() {

    super();
    userData = new HashMap<String, String>();
  }

  public int getColumnCount() {

    return 2;
  }

  /**
   * Gets the title for the column
   */
  public String getColumnName(int column) {

    switch (column) {
      case 0:
        return "Name";
      case 1:
        return "Value";
      default:
        return "";
    }
  }

  public int getRowCount() {

    if (userData == null) {
      return 0;
    }
    return userData.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {

    if (userData == null) {
      return null;
    }

    if (columnIndex == 0) {
      // Keys and values are read from separate array copies, so a row pairs correctly only while
      // the map is not changed between the two calls.
      return userData.keySet().toArray()[rowIndex];
    }

    return userData.values().toArray()[rowIndex];
  }

  /**
   * Update the call data which was passed to Norvora from the caller.
   *
   * @param key
   *          User data key
   * @param value
   *          User data value
   */
  public void update(String key, String value) {

    // A repeated key overwrites the earlier value, so the row count stays the same.
    userData.put(key, value);
    fireTableDataChanged();
  }

  /**
   * Returns the data passed to Norvora from the caller.
   *
   * @return Map containing user data
   */
  public Map<String, String> getData() {

    // Returns the live map; changes made through it do not fire a table event.
    return userData;
  }
}

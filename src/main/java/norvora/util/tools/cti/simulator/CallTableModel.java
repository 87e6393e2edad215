package norvora.util.tools.cti.simulator;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * The class models data suitable for display in the calls table on the server
 */
public class CallTableModel extends AbstractTableModel
{

  private static final long serialVersionUID = 1L;

  private Collection<Call> calls;

  public int getColumnCount()
  {

    return 3;
  }

  /**
   * Gets the title for the column
   */
  public String getColumnName(int column)
  {

    switch (column)
    {
      case 0:
        return "Origin";
      case 1:
        return "Destination";
      default:
        return "Status";
    }
  }

  public int getRowCount()
  {

    if (calls == null)
    {
      return 0;
    }
    return calls.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {

    if (calls == null)
    {
      return null;
    }
    // toArray() copies the whole collection on every cell read, so the row order follows the
    // collection's iteration order at that moment.
    final Call call = (Call) calls.toArray()[rowIndex];
    if (call == null)
    {
      return null;
    }

    if (columnIndex == 0)
    {
      return call.getCallOrigin();
    }
    else if (columnIndex == 1)
    {
      return call.getCallDestination();
    }

    // Any column other than 0 or 1 gives the status, matching getColumnName's default.
    return call.getStatusString();
  }

  /**
   * Update the call data
   *
   * @param calls Calls to display
   */
  public void update(Collection<Call> calls)
  {

    // The collection is held by reference, so later changes to it show on the next repaint without
    // another update call.
    this.calls = calls;
    fireTableDataChanged();
  }
}

package norvora.util.tools.cti.simulator;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * The class models data suitable for display in the agents table on the server
 */
public class UsersTableModel extends AbstractTableModel {

  private static final long serialVersionUID = 1L;

  private Collection<Agent> agents;

  public int getColumnCount() {

    return 3;
  }

  /**
   * Gets the title for the column
   */
  public String getColumnName(int column) {

    switch (column) {
      case 0:
        return "Agent ID";
      case 1:
        return "Location";
      default:
        return "Status";
    }
  }

  public int getRowCount() {

    if (agents == null) {
      return 0;
    }
    return agents.size();
  }

  public Object getValueAt(int rowIndex, int columnIndex) {

    if (agents == null) {
      return null;
    }
    // The row order follows the iteration order of the Hashtable values view, which can shift as
    // agents are added.
    final Agent agent = (Agent) agents.toArray()[rowIndex];
    if (agent == null) {
      return null;
    }

    if (columnIndex == 0) {
      return agent.getAgentId();
    } else if (columnIndex == 1) {
      return agent.getLocation();
    }

    return agent.getStatusString();
  }

  /**
   * Update the agent data
   *
   * @param agents Agents to display
   */
  public void update(Collection<Agent> agents) {

    this.agents = agents;
    fireTableDataChanged();
  }
}

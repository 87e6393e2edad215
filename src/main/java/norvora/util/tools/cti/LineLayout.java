/*
 * Lays out a container's children left to right in a single row, each at its preferred width and
 * stretched to the container's inner height, with a fixed gap between neighbours. The preferred
 * and minimum size methods add up child widths plus gaps, take the tallest child, and add the
 * insets. The container's children are read fresh on every call, so no component bookkeeping is
 * kept.
 */
package norvora.util.tools.cti;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A (simplified) Layout manager that positions its "managed" components on a
 * line separated by a fixed gap.
 */
public class LineLayout implements LayoutManager {

  /**
   * Pixels placed between adjacent components, never before the first or after the last.
   */
  private final int hGap;

  /**
   * Creates a new line layout manager.
   *
   * @param gap The gap to place between items
   */
  public LineLayout(int gap) {
    hGap = gap;
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
    // does nothing.
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    // does nothing
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      Component[] m = parent.getComponents();
      Insets insets = parent.getInsets();

      int width = 0;
      int height = 0;

      for (int i = 0; i < m.length; i++) {

        width += m[i].getPreferredSize().width;
        // The gap goes only before each child after the first, so widths 10, 20 and 30 with gap 5
        // sum to 70 before insets.
        if (i != 0) {
          width += hGap;
        }

        height = Math.max(m[i].getPreferredSize().height, height);

      }

      width = width + insets.left + insets.right;
      height = height + insets.top + insets.bottom;

      return new Dimension(width, height);
    }
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      Component[] m = parent.getComponents();
      Insets insets = parent.getInsets();

      int width = 0;
      int height = 0;

      for (int i = 0; i < m.length; i++) {

        width += m[i].getMinimumSize().width;
        if (i != 0) {
          width += hGap;
        }

        height = Math.max(m[i].getMinimumSize().height, height);

      }

      width = width + insets.left + insets.right;
      height = height + insets.top + insets.bottom;

      return new Dimension(width, height);
    }
  }

  @Override
  public void layoutContainer(Container parent) {

    Component[] m = parent.getComponents();
    Insets insets = parent.getInsets();

    int availHeight = parent.getSize().height - insets.top - insets.bottom;

    int x = insets.left;
    int y = insets.top;

    for (int i = 0; i < m.length; i++) {
      // Preferred width is used even when the container is narrower, so children beyond the right
      // edge are cut off.
      int w = m[i].getPreferredSize().width;
      m[i].setBounds(x, y, w, availHeight);
      x += w + hGap;
    }

  }

}

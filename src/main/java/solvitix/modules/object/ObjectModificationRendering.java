/*
 * Makes the selector's table show modified objects with a bold font and an icon in the chosen
 * columns. Each chosen column's existing renderer is wrapped: the wrapper asks the edit context
 * whether the row's object is modified and decorates the label it returns. The whole table is
 * repainted on every modification-state change, so the marks follow edits.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import torn.editor.context.EditContext;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.FlatSelector;
import torn.util.ResourceManager;

/**
 *  Marks modified items in selector's table with bold font and an icon.
 */
public class ObjectModificationRendering
{
  public static void install(FlatSelector selector, EditContext editContext, int[] rows)
  {
    // The selector's control is expected to be a JTable, and its mapper turns a row index into the
    // object shown in that row.
    final JTable table = (JTable)selector.getControl();
    final ObjectListModel rowMapper = selector.getMapper();

    editContext.addModificationStateListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        // Repainting runs every renderer again, so the marks are added and cleared without any
        // per-row tracking.
        table.repaint();
      }
    });

    TableColumnModel columnModel = table.getColumnModel();
    for(int i=0; i<rows.length; i++)
    {
      // Each value in rows is used as a column index into the column model.
      final TableColumn column = columnModel.getColumn(rows[i]);
      final TableCellRenderer renderer = column.getCellRenderer();

      TableCellRenderer newRenderer = new TableCellRenderer()
      {
        Icon icon = ResourceManager.getIcon("small/modified.gif");
        Font defaultFont;
        Font modifiedItemFont;
        // The bold font is derived again only when the table's font changes to a different object;
        // otherwise the cached font is reused.
        Font getModifiedItemFont()
        {
          Font newDefaultFont = table.getFont();
          if(defaultFont!=newDefaultFont)
          {
            defaultFont = newDefaultFont;
            modifiedItemFont = defaultFont.deriveFont(Font.BOLD);
          }
          return modifiedItemFont;
        }

        public Component getTableCellRendererComponent(JTable _table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
          // The wrapped renderer must return a JLabel, or this cast fails.
          JLabel component = (JLabel)renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

          boolean modified = false;
          Object object = rowMapper.getObject(row);
          // A row with no mapped object counts as unmodified.
          if(object!=null) modified = editContext.isItemModified(object);

          if(modified)
          {
            component.setFont(getModifiedItemFont());
            component.setIcon(icon);
          }
          else
          {
            // The icon is cleared because the renderer component is reused for other cells, and
            // the icon from a modified row would otherwise stay.
            component.setIcon(null);
          }

          return component;
        }
      };

      column.setCellRenderer(newRenderer);
    }  
  }
}

/*
 * Draws a DCPMessage table cell as one of two icons next to the message's "D" field, and colours
 * the cell by whether it is selected. The single label instance is reconfigured and returned for
 * every cell, so each call must set all of its properties again.
 */
package com.drarano.mydlink.ui;

import com.drarano.dcp.DCPMessage;
import com.drarano.mydlink.ImageLoader;
import com.drarano.mydlink.SetupWizard;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DeviceListRenderer extends JLabel implements TableCellRenderer {
    private static final long serialVersionUID = 1L;
    private ImageIcon icon_reg = null;
    private ImageIcon icon_new = null;

    public DeviceListRenderer() {
    }

    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int Row,
            int Col
    ) {
        // The icons are loaded on first render and then kept in the fields for later cells.
        if (icon_reg == null)
            icon_reg = new ImageIcon(ImageLoader.getInstance().load(SetupWizard.getInstance(), "/images/icon_reg.gif"));
        if (icon_new == null)
            icon_new = new ImageIcon(ImageLoader.getInstance().load(SetupWizard.getInstance(), "/images/icon_new.gif"));
        DCPMessage target = (DCPMessage) value;
        // A JLabel is not opaque by default, and its background colour is painted only when it is
        // opaque.
        setOpaque(true);
        if (isSelected) {
            setForeground(Color.white);
            setBackground(new Color(0, 173, 239));
        } else {
            setForeground(Color.black);
            setBackground(Color.white);
        }
        // A "G" value of "0" picks icon_new, and any other value picks icon_reg. The value must be
        // a DCPMessage whose "G" is non-null, or this call throws.
        if (target.get("G").equals("0"))
            setIcon(icon_new);
        else
            setIcon(icon_reg);
        setText(target.get("D"));
        return this;
    }
}

/*
 * Table model that shows a Vector of DCPMessage rows as four columns: a row number, the message
 * itself, and its "M" and "I" fields. Cells are read live from the held Vector. setDeviceList only
 * swaps that reference.
 */
package com.drarano.mydlink.ui;

import com.drarano.dcp.DCPMessage;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DeviceListModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private Vector<DCPMessage> device_list = null;

    public DeviceListModel() {
        device_list = new Vector<DCPMessage>();
    }

    private String[] colNames = {"", "Device", "Mac ID", "IP Address"};

    public int getColumnCount() {
        return colNames.length;
    }

    public int getRowCount() {
        return device_list.size();
    }

    public String getColumnName(int col) {
        return colNames[col];
    }

    public Object getValueAt(int row, int col) {
        DCPMessage target = device_list.elementAt(row);
        switch (col) {
            case 0:
                // Row numbers are 1-based, so row 0 shows "1".
                return Integer.toString(row + 1);
            case 1:
                // The whole message is returned rather than text; DeviceListRenderer casts its
                // value to DCPMessage.
                return target;
            case 2:
                return target.get("M");
            case 3:
                return target.get("I");
            default:
                return "";
        }
    }

    public void setDeviceList(Vector<DCPMessage> list) {
        // A null list is ignored and the current one kept, so device_list is never null. The given
        // Vector is held by reference, not copied.
        if (list != null)
            device_list = list;
    }
}

/*
 * Empty device-admin receiver that inherits every DeviceAdminReceiver callback unchanged.
 */
package com.dorleto.broadcasts;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {

}

// Stand-in for the device-connection SDK's logger, which no registry serves: only the call this
// project makes, written to android.util.Log.
package com.crs.devicecnnt.base

import android.util.Log

object LLog {

    fun e(msg: String) {
        Log.e("LLog", msg)
    }
}

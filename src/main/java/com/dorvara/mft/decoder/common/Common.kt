package com.dorvara.mft.decoder.common

class Common {

    var hasSystemAlertPermission = false

    /** Read by the overlay's rates thread, so written values must be seen there. */
    @Volatile
    var isShowVciLog = false

    companion object {
        val instance: Common by lazy { Common() }
    }
}

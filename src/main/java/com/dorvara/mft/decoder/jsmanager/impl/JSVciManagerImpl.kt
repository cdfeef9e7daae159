package com.dorvara.mft.decoder.jsmanager.impl

class JSVciManagerImpl {

    companion object {
        /** Rates in times per second: orders received, values calculated, UI refreshes. */
        @Volatile
        var rcvOrderFreq = 0.0

        @Volatile
        var calcValueFreq = 0.0

        @Volatile
        var refreshUIFreq = 0.0
    }
}

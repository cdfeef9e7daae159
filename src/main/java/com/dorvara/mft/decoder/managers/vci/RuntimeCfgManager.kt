/*
 * Lazily created singleton holding the data-stream switch; volatile so other threads see changes.
 */
package com.dorvara.mft.decoder.managers.vci

class RuntimeCfgManager {

    @Volatile
    var dataStreamSwitch = false

    companion object {
        val instance: RuntimeCfgManager by lazy { RuntimeCfgManager() }
    }
}

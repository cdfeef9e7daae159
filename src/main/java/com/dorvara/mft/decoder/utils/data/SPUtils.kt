/*
 * Reads and writes int values in one private SharedPreferences file, giving the default for an
 * absent key.
 */
package com.dorvara.mft.decoder.utils.data

import android.content.Context

class SPUtils {

    companion object {
        private const val FILE_NAME = "decoder_sp"

        fun get(context: Context, key: String, defaultValue: Int): Int =
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue)

        fun put(context: Context, key: String, value: Int) {
            // apply() updates memory at once and writes to disk asynchronously, so a get right
            // after sees the value.
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
        }
    }
}

package com.dorvara.mft.decoder.utils

object DecoderUtil {

    /** Whether this build is the decoder app itself. This build is not. */
    var isDecoderApp = false
}

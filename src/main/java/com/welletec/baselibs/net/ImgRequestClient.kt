/*
 * One shared client, made on first access, that sends RequestClient's requests to
 * Constants.ORS_URL.
 */
package com.welletec.baselibs.net

import com.welletec.baselibs.api.Constants

/**
 * RequestClient on the image server.
 */
class ImgRequestClient private constructor() : RequestClient(Constants.ORS_URL) {

    companion object {
        val instance: ImgRequestClient by lazy { ImgRequestClient() }
    }
}

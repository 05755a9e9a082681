package com.elnezo.cuebiqsdk.api

object ApiConfiguration {
    /**
     * The environment the SDK works against; anything but PRODUCTION counts as debug mode.
     */
    var workingEnvironment: Environment = Environment.PRODUCTION
}

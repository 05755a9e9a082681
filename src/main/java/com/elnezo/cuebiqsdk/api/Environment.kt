/*
 * The two environments that ApiConfiguration.workingEnvironment can hold; PRODUCTION is the
 * default.
 */
package com.elnezo.cuebiqsdk.api

enum class Environment {
    PRODUCTION,
    DEVELOPMENT
}

/*
 * Holds optional update messages and a package name, and is Serializable so it can be passed as a
 * whole.
 */
package com.telvatro.radiolite.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VersionDTO(var forceUpdateMessage: String? = null, var updateMessage: String? = null, var newAppPackage: String? = null) : Serializable

package com.telvatro.radiolite.models

import androidx.annotation.Keep

/**
 * Dados de los ajustes de las alarmas
 */
@Keep
data class Alarm(
  var hourOfDay: Int? = null,
  var minute: Int? = null,
  var timeInMilliSec: Long = 0,
  var isActive: Boolean = false,
  var isRecurring: Boolean = false,
  var sunday: Boolean = false,
  var monday: Boolean = false,
  var tuesday: Boolean = false,
  var wednesday: Boolean = false,
  var thursday: Boolean = false,
  var friday: Boolean = false,
  var saturday: Boolean = false
)

/*
 * Pairs a sort string and a name with an exact BigDecimal value.
 */
package com.welvozo.dnwx.bean

import java.math.BigDecimal

data class WeekReport(val sort: String, val name: String, val value: BigDecimal)

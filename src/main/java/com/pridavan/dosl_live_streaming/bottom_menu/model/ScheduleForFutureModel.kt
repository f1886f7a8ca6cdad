package com.pridavan.dosl_live_streaming.bottom_menu.model

/** A row of a scheduled proposal: what it sets (location, date and time), its value and icon. */
class ScheduleForFutureModel(var broadcast_location_title: String, var brodcast_location_value: String?, var icon: String)

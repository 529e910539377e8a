// Stand-in for the maker's analytics library (com.microblink.digital.analytics.internal
// .DigitalAnalyticsInitializer): its start-up step; the stand-in needs no set-up.
package com.microblink.digital.analytics.internal

import android.content.Context
import androidx.startup.Initializer

class DigitalAnalyticsInitializer : Initializer<Unit> {

    override fun create(context: Context) = Unit

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}

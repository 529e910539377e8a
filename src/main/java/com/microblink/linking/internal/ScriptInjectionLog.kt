/*
 * Supplies a fixed debug message about verification script injection.
 */
package com.microblink.linking.internal

internal object ScriptInjectionLog : () -> String {
    override fun invoke(): String {
        return "verification script injection"
    }

}

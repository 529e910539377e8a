/*
 * Supplies a fixed debug message logged once an injected script has been evaluated.
 */
package com.microblink.linking.internal

internal object ScriptInjectionMessage : () -> String {
    override fun invoke(): String = "verification script injection"

}

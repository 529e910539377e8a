/*
 * Function object returning the text "form post body:" followed by the map's contents.
 */
package com.microblink.linking.web

internal class FormPostBodyMessage(private val map: Map<String, String>) : () -> String {
    override fun invoke(): String {
        return "form post body: $map"
    }
}

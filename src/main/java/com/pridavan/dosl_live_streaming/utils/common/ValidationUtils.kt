/*
 * Length check for form fields: true when the text is shorter than minLength.
 */
package com.pridavan.dosl_live_streaming.utils.common

class ValidationUtils {
    fun isMinLengthNotSatisfied(text: String, minLength: Int): Boolean = text.length < minLength
}

/*
 * Processing states, each tied to an Int; fromInt maps an Int back to its state.
 */
package com.garnolin.android.data

enum class Status(var value: Int) {
    CREATED(0),
    TAGS_GENERATED(1),
    TAGS_UPLOADED(2),
    RETRYABLE_ERROR(3),
    NON_RETRYABLE_ERROR(4);

    companion object{
        /**
         * Throws NoSuchElementException when no state has the given value, for example 5.
         */
        fun fromInt(value: Int) = values().first{it.value == value}
    }
}

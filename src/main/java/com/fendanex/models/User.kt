/*
 * Holds a user record whose fields default to empty strings or null; empty() passes exactly those
 * default values, so it equals User().
 */
package com.fendanex.models

data class User (val uid: String = "",
                 val name: String = "",
                 val badges: String? = "",
                 val banned: Int? = null) {
    companion object {
        fun empty(): User {
            return User("", "", "", null)
        }
    }
}

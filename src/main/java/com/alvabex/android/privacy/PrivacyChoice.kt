/*
 * A sealed type with exactly two singleton cases, so when-expressions over it can be exhaustive.
 */
package com.alvabex.android.privacy

sealed class PrivacyChoice {
    object Agree : PrivacyChoice()
    object Disagree : PrivacyChoice()
}

/*
 * A value holder pairing a name with an initial fraction. Being a data class, equality compares
 * both fields.
 */
package com.dortato.generatedcomics.fragment

data class ComedyType(val name: String, val initialFraction: Float)

package com.dortato.generatedcomics.fragment

/**
 * Private, so only code in this file can use it.
 */
private data class ComedyType(val name: String, val initialFraction: Float)

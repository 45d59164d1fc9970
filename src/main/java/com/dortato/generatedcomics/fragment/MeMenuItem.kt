/*
 * Pairs a menu entry's label with an icon stored as an Int.
 */
package com.dortato.generatedcomics.fragment

data class MeMenuItem(val label: String, val icon: Int)

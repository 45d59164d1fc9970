package com.dortato.generatedcomics.viewmodel

/**
 * Public caps: image count and inspiration text length.
 */
const val MAX_IMAGES = 9
const val MAX_INSPIRATION = 1000

@file:JvmName("CreateCollectionViewModelKt")

package com.dortato.generatedcomics.viewmodel

/**
 * Both limits count String.length, UTF-16 units rather than visible characters.
 */
const val MAX_COLLECTION_NAME = 20

const val MAX_COLLECTION_OUTLINE = 500

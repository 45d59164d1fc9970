/*
 * Subclassing TypeToken keeps List<ResourceUrlData> as the generic supertype, so Gson can read the
 * element type at runtime.
 */
package com.dortato.generatedcomics.activity

import com.google.gson.reflect.TypeToken
import com.dortato.generatedcomics.data.ResourceUrlData

class VideoChildListTypeToken : TypeToken<List<ResourceUrlData>>()

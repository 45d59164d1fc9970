/*
 * A value holder pairing an Int named res with a title. Being a data class, it gets field-wise
 * equality and copy.
 */
package com.dortato.generatedcomics.fragment

data class CreateData(val res:Int,val title:String)

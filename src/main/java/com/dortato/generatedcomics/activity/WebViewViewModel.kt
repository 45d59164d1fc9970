/*
 * Empty BaseViewModel subclass that the web view screen passes to the scaffold.
 */
package com.dortato.generatedcomics.activity

import com.dortato.composecommon.mvvm.BaseViewModel

class WebViewViewModel : BaseViewModel()

package com.galtetor.app.rewrite.redesign.settings.calculator

import androidx.activity.OnBackPressedCallback
import unnamed.CalculatorApi

/**
 * Sends each back press to the calculator's handleBack, and starts enabled so it intercepts at
 * once.
 */
class TutorialBackCallback(private val calculator: CalculatorApi) :
  OnBackPressedCallback(true) {
  override fun handleOnBackPressed() {
    calculator.handleBack()
  }
}

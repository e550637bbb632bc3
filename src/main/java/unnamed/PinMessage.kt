/*
 * Fourteen constants naming the PIN screen's prompts, hints, errors and outcomes; the enum holds
 * no data or behaviour.
 */
package unnamed

enum class PinMessage {
    CONFIRM_CURRENT, INPUT_INCORRECT, CREATE, CREATE_HINT, CONFIRM, SWITCH_INPUT_TYPE, INPUT_MISMATCH, INPUT_TOO_SHORT,
    ERROR_NEW_PIN_IS_THE_SAME, ERROR_STARTS_WITH_REAL, ERROR_UPDATING_PIN, PIN_CHANGED, ENTER_PIN, PIN_CHANGED_HINT,
}

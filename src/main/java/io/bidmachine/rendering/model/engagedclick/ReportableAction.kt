/*
 * Declaration order matters, since ModelEnums.nameOf looks an action up by ordinal.
 */
package io.bidmachine.rendering.model.engagedclick

enum class ReportableAction {
    PLAYABLE,
    LIKELY_PLAYABLE,
    INTERACTIVE_HTML,
}

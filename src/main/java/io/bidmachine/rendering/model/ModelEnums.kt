package io.bidmachine.rendering.model

import io.bidmachine.rendering.model.engagedclick.ReportableAction

object ModelEnums {
    /** The name of the reportable action with this number, or the number itself. */
    @JvmStatic
    fun nameOf(action: Int): String = ReportableAction.entries.getOrNull(action)?.name ?: action.toString()
}

package com.lordavik.rfs.float_.float_view

/**
 * A process-wide holder; null means no left voice is selected.
 */
object SelectVoiceInfo {

    private var selectLeftVoiceId: Int? = null;

    fun getSelectLeftVoiceId(): Int? {
        return selectLeftVoiceId
    }

    fun setSelectLeftVoiceId(selectLeftVoiceId: Int?) {
        this.selectLeftVoiceId = selectLeftVoiceId;
    }

}

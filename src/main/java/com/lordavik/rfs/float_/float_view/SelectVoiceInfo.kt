/*
 * Holds the selected left voice id process-wide, null until assigned.
 */
package com.lordavik.rfs.float_.float_view

object SelectVoiceInfo {

    var selectLeftVoiceId: Int? = null;

}

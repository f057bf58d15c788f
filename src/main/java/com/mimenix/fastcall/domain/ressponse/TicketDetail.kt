/*
 * Extends Tickets with the ticket's note, read by Gson from the "note" key into noteParent.
 */
package com.mimenix.fastcall.domain.ressponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TicketDetail: Tickets() {

    @SerializedName("note")
    @Expose
    var noteParent: NoteParent? = null

}

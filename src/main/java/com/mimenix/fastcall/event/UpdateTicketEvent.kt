package com.mimenix.fastcall.event

/**
 * Event update ticket
 */
class UpdateTicketEvent

package com.mimenix.fastcall.event

/**
 * Event update contact
 */
class UpdateContactEvent

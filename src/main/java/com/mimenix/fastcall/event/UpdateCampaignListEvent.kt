package com.mimenix.fastcall.event

/**
 * Event update campaign list
 */
class UpdateCampaign2Event()

package com.mimenix.fastcall.event

/**
 * Event update campaign list
 */
class UpdateCampaignListEvent()

package com.mimenix.fastcall.event

/**
 * Event update campaign detail
 */
class UpdateCampaignEvent

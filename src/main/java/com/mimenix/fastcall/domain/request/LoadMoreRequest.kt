package com.mimenix.fastcall.domain.request

import com.mimenix.fastcall.common.Const

/**
 * A page of a list: offset is sent as "page" and limit as "page_size".
 */
class LoadMoreRequest : Request() {
    var offset: Int = 0
    var limit: Int = Const.PAGE_LIMIT
    var searchKey: String = ""
    var id: Int = -1
    var campaignId: Int = -1
}

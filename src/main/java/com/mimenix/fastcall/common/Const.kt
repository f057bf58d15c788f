package com.mimenix.fastcall.common

object Const {
    /**
     * The style sheet that MyApp reads from the assets at start.
     */
    var webViewCSS: String = ""

    /**
     * Page size of every list request.
     */
    const val PAGE_LIMIT: Int = 20

    /**
     * Emoji code points as lower-case hex without padding (e.g. "1f600"), as Toolbox.toHexStr writes them.
     */
    val EMOJI_HASH_SET: Set<String> = listOf(0x2600..0x27BF, 0x1F300..0x1F64F, 0x1F680..0x1F6FF, 0x1F900..0x1FAFF)
        .flatMap { range -> range.map { Integer.toHexString(it) } }.toHashSet()
}

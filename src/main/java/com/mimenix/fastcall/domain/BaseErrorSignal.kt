package com.mimenix.fastcall.domain

/**
 * An error handed from a view model to its screen: 0 server refusal, 100 unauthorised,
 * 101 no connection, 102 other HTTP error, 103 anything else.
 */
class BaseErrorSignal(val errorCode: Int, val errorMessage: String)

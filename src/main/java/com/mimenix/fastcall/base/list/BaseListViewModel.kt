/*
 * loadData takes a Request; BaseListFragment observes dataReturned and hands each non-null value
 * to populateData.
 */
package com.mimenix.fastcall.base.list

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.domain.request.Request

abstract class BaseListViewModel<T> : BaseApiViewModel() {
    var dataReturned: MutableLiveData<T> = MutableLiveData()

    abstract fun loadData(params: Request)
}

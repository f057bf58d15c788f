/*
 * Base for view models: addDisposable gathers Rx subscriptions into one composite, and
 * resolveError posts BaseErrorSignal values to errorSignal for its observers.
 */
package com.mimenix.fastcall.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mimenix.fastcall.domain.BaseErrorSignal
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel : ViewModel() {

    val errorSignal = MutableLiveData<BaseErrorSignal>()

    private val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Called from the Rx threads, so the signal is posted.
     */
    fun resolveError(status: Int, message: String) {
        errorSignal.postValue(BaseErrorSignal(status, message))
    }

    override fun onCleared() {
        // Disposes every subscription still held, so Rx callbacks stop reaching this model once it
        // is cleared.
        disposables.clear()
        super.onCleared()
    }
}

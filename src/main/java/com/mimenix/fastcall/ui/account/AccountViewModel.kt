/*
 * Fetches account data from authService and publishes it through LiveData for AccountFragment.
 * Each request sends a multipart form with hash, key and account id fields. getAccount uses the
 * stored current user id and feeds dataReturned, and getAccountRole takes an explicit id and feeds
 * getRoleSuccess. Failures go to resolveError, and each subscription is handed to addDisposable.
 */
package com.mimenix.fastcall.ui.account

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.ressponse.Account
import com.mimenix.fastcall.extensions.Toolbox

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class AccountViewModel : BaseApiViewModel(), AppComponent.Injectable {

    /**
     * The value is set with postValue, because the request callbacks run on a background scheduler
     * thread.
     */
    var dataReturned: MutableLiveData<Account> = MutableLiveData()

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    fun getAccount(){
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("account_id", "${UserDataManager.currentUserId}")

        val disposable = authService.getAccount(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Account>() {
                override fun success(data: Account?, message: String) {
                    dataReturned.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    var getRoleSuccess: MutableLiveData<Account> = MutableLiveData()

    /**
     * This sends the same request as getAccount for a caller-chosen id. Its result goes to
     * getRoleSuccess, which makes the fragment update only the role label.
     */
    fun getAccountRole(accountId: Int){
        val builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("account_id", "$accountId")

        val disposable = authService.getAccount(builder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<Account>() {
                    override fun success(data: Account?, message: String) {
                        getRoleSuccess.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
        addDisposable(disposable)
    }
}

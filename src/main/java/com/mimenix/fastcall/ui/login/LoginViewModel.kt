/*
 * Sends the login and forgot-password requests to noAuthService as multipart form bodies,
 * subscribed on Schedulers.single(). Results are reported by postValue, which may be called off
 * the main thread, into LiveData that LoginFragment observes. A successful login first copies the
 * token, user fields and SIP settings into UserDataManager before posting the account. Each
 * subscription is passed to addDisposable.
 */
package com.mimenix.fastcall.ui.login

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.ressponse.Account

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class LoginViewModel : BaseApiViewModel(), AppComponent.Injectable {

    /**
     * Can also be posted with null when a successful login response carries no account data.
     */
    var loginSuccess = MutableLiveData<Account>()
    var forgotPasswordSuccess  = MutableLiveData<String>()
    var forgotPasswordFailed  = MutableLiveData<String>()

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    fun login(userName: String, password: String) {
        val builder= MultipartBody.Builder().setType(MultipartBody.FORM)
           .addFormDataPart("username",userName)
            .addFormDataPart("password",password)

        addDisposable(noAuthService.run {
            login(builder.build())
        }.subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Account>() {
                // UserDataManager is filled before loginSuccess is posted, so observers that open
                // MainActivity find the session values already set.
                override fun success(data: Account?, message: String) {
                    data?.run {
                        UserDataManager.accessToken=this.token
                        UserDataManager.currentUserName=this.username
                        UserDataManager.currentUserPhone=this.phone
                        UserDataManager.currentUserId=this.accountId
                        UserDataManager.currentUserType=this.accType
                        UserDataManager.currentUserCP=this.cpId
                        this.sipSettings?.run {
                            UserDataManager.currentUserSip=this.name?:""
                            UserDataManager.currentUserHash=this.hash?:""
                            // The host is the SIP address and port joined by a colon, for example
                            // sipIp "h" with sipPort 5060 gives "h:5060"; a null sipIp gives
                            // ":5060".
                            UserDataManager.currentUserHost="${this.sipIp?:""}:${this.sipPort}"
                        }
                        loginSuccess.postValue(this)
                    } ?: run {
                        loginSuccess.postValue(data)
                    }
                }

                // Login failures go to the base class resolveError with the status and message,
                // not to any LiveData declared here.
                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            }))
    }


    fun forgotPassword(email:String){
        val builder= MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("email",email)
        addDisposable(noAuthService.run {
            forgetPassword(builder.build())
        }.subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Any>() {
                // Only the server message is posted; the response data is ignored.
                override fun success(data: Any?, message: String) {
                    forgotPasswordSuccess.postValue(message)
                }

                override fun failure(status: Int, message: String) {
                    // The fragment shows this message in the failure dialog, or a fallback text
                    // with the address when the message is empty.
                    forgotPasswordFailed.postValue(message)
                }
            }))
    }
}

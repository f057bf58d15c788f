/*
 * Dagger component that joins AppModule and ApiModule into one singleton graph. It exposes the
 * Application and both services for direct lookup, and it offers one inject overload per listed
 * view model to fill that view model's @Inject members.
 */
package com.mimenix.fastcall.app

import android.app.Application

import com.mimenix.fastcall.domain.ApiService
import com.mimenix.fastcall.ui.account.AccountViewModel
import com.mimenix.fastcall.ui.callhistory.CallHistoryViewModel
import com.mimenix.fastcall.ui.callincoming.CallIncomingViewModel
import com.mimenix.fastcall.ui.contact.ContactViewModel
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel
import com.mimenix.fastcall.ui.login.LoginViewModel
import com.mimenix.fastcall.ui.main.MainViewModel
import com.mimenix.fastcall.ui.ticket.TicketsViewModel
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailViewModel

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, ApiModule::class])
interface AppComponent {

    /**
     * AppFactory calls this on any view model that implements it and passes in the application's
     * component.
     */
    interface Injectable {
        fun inject(appComponent: AppComponent)
    }

    fun application(): Application
    fun noAuthService(): ApiService.NoAuth
    fun authService(): ApiService.Auth

    /**
     * Dagger picks the overload by static type, so a view model missing from this list has no
     * overload to pass itself to.
     */
    fun inject(accountViewModel: AccountViewModel)
    fun inject(callHistoryViewModel: CallHistoryViewModel)
    fun inject(callIncomingViewModel: CallIncomingViewModel)
    fun inject(mainViewModel: MainViewModel)
    fun inject(ticketDetailViewModel: TicketDetailViewModel)
    fun inject(ticketsViewModel: TicketsViewModel)
    fun inject(contactViewModel: ContactViewModel)
    fun inject(contactDetailViewModel: ContactDetailViewModel)
    fun inject(loginViewModel: LoginViewModel)

}

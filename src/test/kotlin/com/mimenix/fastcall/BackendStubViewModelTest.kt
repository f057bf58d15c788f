package com.mimenix.fastcall

import android.os.Looper.getMainLooper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.mimenix.fastcall.app.AppFactory
import com.mimenix.fastcall.app.MyApp
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.stub.BackendStub
import com.mimenix.fastcall.ui.account.AccountViewModel
import com.mimenix.fastcall.ui.contact.ContactViewModel
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel
import com.mimenix.fastcall.ui.login.LoginViewModel
import com.mimenix.fastcall.ui.main.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The view models, injected by MyApp's Dagger component through AppFactory, against the backend
 * stand-in started in-process.
 */
@RunWith(RobolectricTestRunner::class)
class BackendStubViewModelTest {

    private val stub = BackendStub()

    @Before
    fun startBackend() {
        System.setProperty("fastcall.backend", "http://127.0.0.1:${stub.start(0)}/")
    }

    @After
    fun stopBackend() {
        stub.stop()
        System.clearProperty("fastcall.backend")
    }

    private fun <T : ViewModel> viewModel(cls: Class<T>): T =
        AppFactory(RuntimeEnvironment.getApplication() as MyApp).create(cls)

    private fun <T> await(data: LiveData<T>): T {
        repeat(400) {
            shadowOf(getMainLooper()).idle()
            data.value?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no value arrived")
    }

    private fun logIn() {
        val login = viewModel(LoginViewModel::class.java)
        login.login("agent01", "agent@123")
        await(login.loginSuccess)
    }

    @Test
    fun logInThenReadTheAccount() {
        logIn()
        assertEquals(2, UserDataManager.currentUserId)
        assertEquals("1002", UserDataManager.currentUserSip)
        assertEquals("127.0.0.1:5060", UserDataManager.currentUserHost)
        assertNotEquals("", UserDataManager.accessToken)

        val account = viewModel(AccountViewModel::class.java)
        account.getAccount()
        val read = await(account.dataReturned)
        assertEquals("agent01", read.username)
        assertEquals("Công ty Mẫu", read.cpName)
    }

    @Test
    fun customerPageWithSearch() {
        logIn()
        val contacts = viewModel(ContactViewModel::class.java)
        contacts.loadCustomer(LoadMoreRequest().apply { searchKey = "hung" })
        val page = await(contacts.dataCustomer)
        assertEquals(listOf("Vũ Quốc Hùng"), page.map { it.name })
    }

    @Test
    fun savedCustomerIsReadBack() {
        logIn()
        val detail = viewModel(ContactDetailViewModel::class.java)
        detail.saveContact(0, "Khách Mới", "0999000111", "1", "2", "2", listOf("2", "3"), "0")
        val saved = await(detail.saveContactSuccess)

        detail.getContactDetail(saved.id)
        val read = await(detail.getContactDetailSuccess)
        assertEquals("Khách Mới", read.name)
        assertEquals("Công ty CP Bình Minh", read.enterprisesName)
        assertEquals(listOf("Truyền hình", "Điện thoại cố định"), read.services?.map { it.name })
    }

    @Test
    fun unknownTokenAsksToLogInAgain() {
        UserDataManager.accessToken = "not-a-token"
        val main = viewModel(MainViewModel::class.java)
        main.getHotLine("")
        assertEquals(100, await(main.errorSignal).errorCode)
    }
}

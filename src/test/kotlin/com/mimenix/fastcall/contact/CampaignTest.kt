/*
 * Exercises the campaign page (page 2 of the contacts tab) and the campaign contact detail. The
 * list first shows the customers of the campaign loaded by default, with their call status. The
 * picker dialog switches campaigns and reloads the list, and a row click starts the detail with
 * type 2 and the campaign's id. On the detail, the hotline is tagged on open and again on close,
 * and the telesale tab refuses an empty save. Two further tests cover an empty campaign list and
 * closing the detail while scheduled work is held back.
 */
package com.mimenix.fastcall.contact

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.contact.Contacts.get
import com.mimenix.fastcall.ui.contact.ContactViewModel
import com.mimenix.fastcall.ui.contact.campaign.CampaignDetailIntroductionFragment
import com.mimenix.fastcall.ui.contact.campaign.CampaignDetailTeleSaleFragment
import com.mimenix.fastcall.ui.contact.detail.ContactDetailViewModel
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class CampaignTest {

    @Before
    fun logIn() {
        TestSupport.logIn()
    }

    @After
    fun close() = Contacts.closeAll()

    @Test
    fun aPickedCampaignListsItsCustomersWithTheirCallStatus() {
        val main = Contacts.main()
        val page = Contacts.page(main, 2)
        val list = page.requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        // Two customers belong to the campaign the page selects by default, and the txtCampaign
        // label names that campaign.
        assertTrue(Contacts.until { Contacts.rows(list) == listOf("Ngô Thị Lan", "Bùi Văn Nam") })
        assertEquals("Khuyến mãi tháng 6", page.requireView().findViewById<TextView>(R.id.txtCampaign).text.toString())
        // A campaign row shows name, phone and call status. The third text changes from not-called
        // to called-and-failed per customer.
        assertEquals(listOf("Ngô Thị Lan", "0987000001", "Chưa gọi"), TestSupport.texts(list.getChildAt(0)))
        assertEquals("Đã gọi - Thất bại", TestSupport.texts(list.getChildAt(1))[2])

        page.requireView().findViewById<View>(R.id.txtCampaign).performClick()
        assertEquals("Chiến dịch", Contacts.dialog().get<TextView>(R.id.tvTitleDialog).text.toString())
        // Picking another campaign in the dialog reloads the same RecyclerView, so the old rows
        // must disappear and leave only that campaign's single customer.
        Contacts.clickRow(Contacts.dialog().get(R.id.rvItem), "Khảo sát hài lòng")
        assertTrue(Contacts.until { Contacts.rows(list) == listOf("Trịnh Văn Phúc") })
        Contacts.clickRow(list, "Trịnh Văn Phúc")
        val opened = TestSupport.nextStarted(main)!!
        assertEquals(2, opened.getIntExtra("type", -1))
        // campaign_id is 2 here and not the default campaign's id, so the intent follows the
        // campaign picked in the dialog.
        assertEquals(2, opened.getIntExtra("campaign_id", -1))
        assertTrue(opened.getStringExtra("json")!!.contains("0987000003"))
    }

    @Test
    fun withNoCampaignThePickerSaysSo() {
        val page = Contacts.page(Contacts.main(), 2)
        // The wait result is ignored. It only lets the first campaign load finish, so that this
        // load cannot later overwrite the empty list set on the next line.
        Contacts.until { page.requireView().findViewById<TextView>(R.id.txtCampaign).text.isNotEmpty() }
        // Pushing an empty list into the shared ContactViewModel makes the picker find no
        // campaigns, and it then shows a toast instead of a dialog.
        ViewModelProvider(page).get(ContactViewModel::class.java).dataTypeCampaign.value = emptyList()
        page.requireView().findViewById<View>(R.id.txtCampaign).performClick()
        assertEquals("Chưa có chiến dịch nào", TestSupport.latestToast())
    }

    @Test
    fun theDetailTagsTheHotlineShowsTheCallAndSavesTheTelesale() {
        // The row comes from the same endpoint the campaign list uses, so the detail receives json
        // shaped exactly as a real row click would pass it.
        val row = TestSupport.post("api/get-list-customer-by-campaign.io", "campaign_id" to "1", "search" to "Ngô").asJsonArray[0]
        val controller = Contacts.detailController(row.toString(), 2, 1)
        val viewModel = ViewModelProvider(controller.get()).get(ContactDetailViewModel::class.java)
        // The detail saves the hotline by itself when it opens. The test waits for that flag
        // before touching any tab.
        assertTrue(Contacts.until { viewModel.saveHotLineSuccess.value == true })

        val info = Contacts.find(controller.get(), CampaignDetailIntroductionFragment::class.java).requireView()
        assertTrue(Contacts.until { TestSupport.texts(info) == listOf("Ngô Thị Lan", "0987000001", "Chưa gọi") })
        val telesale = Contacts.find(controller.get(), CampaignDetailTeleSaleFragment::class.java).requireView()
        val questions = telesale.findViewById<RecyclerView>(R.id.rvQuestion)
        assertTrue(Contacts.until { questions.childCount == 3 })
        telesale.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(Contacts.until { TestSupport.latestToast() == "Bạn chưa nhập thông tin telesale" })
        // Worked example: the first answer (index 0) of the second question is saved as radio id
        // 12 with value "0". This shows the stored value is the answer's position and that
        // unanswered questions are left out.
        questions.getChildAt(1).findViewById<RecyclerView>(R.id.rvAnswer).getChildAt(0).performClick()
        telesale.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(Contacts.until { TestSupport.latestToast() == "Lưu thành công" })
        // The saved script is read back through the manual-call info of contact 1, not through the
        // customer endpoint.
        val stored = TestSupport.post("api/get-contact-manualcall-info.io", "id" to "1").asJsonObject["customer_telesale_script"]
        assertEquals("""[{"id":"12","value":"0"}]""", stored.asJsonObject["radio"].toString())

        // The flag is reset first so that the next wait can only succeed because closing the
        // activity saved the hotline again.
        viewModel.saveHotLineSuccess.value = false
        controller.pause().stop().destroy()
        assertTrue(Contacts.until { viewModel.saveHotLineSuccess.value == true })
    }

    @Test
    fun theDetailClosesBeforeTheRootHotlineArrives() {
        // The backend has not answered yet when the user goes back.
        val answer = CountDownLatch(1)
        // Schedulers.single() runs on one thread, so this blocking task holds back anything the
        // detail queues on that scheduler until countDown. The activity is therefore destroyed
        // while its work is still pending.
        Schedulers.single().scheduleDirect { answer.await() }
        Contacts.detailController("""{"id":1}""", 2, 1).pause().stop().destroy()
        // Releasing the latch lets the held-back work run after destroy. The test passes only if
        // that late work does not throw.
        answer.countDown()
    }
}

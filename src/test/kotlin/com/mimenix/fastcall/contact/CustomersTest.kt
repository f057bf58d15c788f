/*
 * Exercises the customers page (page 0 of the contacts tab): searching, the empty state,
 * refreshing, opening a customer, creating one through the form dialog, and reloading after the
 * detail reports a change. The form test goes through each picker in turn (enterprise,
 * administration, services, status, rank) on the same dialog. It then checks the values shown in
 * the form, the toast, the list and the saved record read back through the API.
 */
package com.mimenix.fastcall.contact

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.contact.Contacts.get
import com.mimenix.fastcall.ui.contact.detail.ContactDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class CustomersTest {

    @Before
    fun logIn() {
        TestSupport.logIn()
    }

    @After
    fun close() = Contacts.closeAll()

    @Test
    fun theListSearchesRefreshesAndOpensTheDetail() {
        val main = Contacts.main()
        val page = Contacts.page(main, 0)
        val list = page.requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        assertTrue(Contacts.until { Contacts.rows(list).contains("Phạm Minh Châu") })

        page.requireView().findViewById<EditText>(R.id.edtSearch).setText("Châu")
        assertTrue(Contacts.until { Contacts.rows(list) == listOf("Phạm Minh Châu") })
        page.requireView().findViewById<EditText>(R.id.edtSearch).setText("không có ai")
        // A search with no match leaves the list empty, and the page shows view_empty_layout
        // instead.
        assertTrue(Contacts.until { page.requireView().findViewById<View>(R.id.view_empty_layout).visibility == View.VISIBLE })
        page.requireView().findViewById<EditText>(R.id.edtSearch).setText("")
        (page as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(Contacts.until { Contacts.rows(list).contains("Hoàng Văn Dũng") })
        // After the reload the list has rows again, so the empty layout is hidden.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.view_empty_layout).visibility)

        Contacts.clickRow(list, "Hoàng Văn Dũng")
        val next = TestSupport.nextStarted(main)!!
        assertEquals(ContactDetailActivity::class.java.name, next.component!!.className)
        assertEquals(0, next.getIntExtra("type", -1))
        // The json extra is the whole row. Here it is checked through the customer's phone.
        assertTrue(next.getStringExtra("json")!!.contains("0912345002"))
    }

    @Test
    fun aNewCustomerIsCheckedSavedAndListed() {
        val main = Contacts.main()
        val list = Contacts.page(main, 0).requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        // The create button belongs to the contacts tab fragment (switcher tag ":0"), not to the
        // customers page fragment.
        main.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:0")!!
            .requireView().findViewById<View>(R.id.view_option_end).performClick()
        val form = Contacts.dialog()
        // Sets name and phone, taps save and reads the toast at once. This works because
        // validation fails before any request is sent.
        fun save(name: String, phone: String): String? {
            form.get<EditText>(R.id.edtName).setText(name)
            form.get<EditText>(R.id.edtPhoneNumber).setText(phone)
            form.get<View>(R.id.btnSave).performClick()
            return TestSupport.latestToast()
        }
        assertEquals("Họ và tên không được để trống", save(" ", "0912999001"))
        // "#" is a special character, so the name is refused even though it is not blank.
        assertEquals("Họ và tên không nhập ký tự đặc biệt", save("Khách #1", "0912999001"))
        assertEquals("Số điện thoại không được để trống", save("Khách Mới Tạo", " "))
        // Five digits fail the phone format check, while the ten-digit 0912999001 used later
        // passes.
        assertEquals("Số điện thoại không đúng định dạng", save("Khách Mới Tạo", "09129"))

        form.get<View>(R.id.edtEnterprises).performClick()
        Contacts.dialog().get<EditText>(R.id.edtSearch).setText("Bình")
        val enterprises = Contacts.dialog().get<RecyclerView>(R.id.rvItem)
        assertTrue(Contacts.until { Contacts.rows(enterprises) == listOf("Công ty CP Bình Minh") })
        Contacts.clickRow(enterprises, "Công ty CP Bình Minh")
        form.get<View>(R.id.edtAdministration).performClick()
        Contacts.clickRow(Contacts.dialog().get(R.id.rvItem), "Nguyễn Văn An")
        form.get<View>(R.id.edtServices).performClick()
        val services = Contacts.dialog()
        // A tap after a search ticks the tapped service, not the one at its place in the full list.
        services.get<EditText>(R.id.edtSearch).setText("hình")
        assertTrue(Contacts.until { Contacts.rows(services.get(R.id.rvItem)) == listOf("Truyền hình") })
        Contacts.clickRow(services.get(R.id.rvItem), "Truyền hình")
        services.get<EditText>(R.id.edtSearch).setText("")
        // Clearing the search brings back all three services, and the tick placed during the
        // search must still be there.
        assertTrue(Contacts.until { Contacts.rows(services.get(R.id.rvItem)).size == 3 })
        Contacts.clickRow(services.get(R.id.rvItem), "Internet cáp quang")
        services.get<View>(R.id.ivClose).performClick()
        form.get<View>(R.id.edtStatus).performClick()
        Contacts.clickRow(Contacts.dialog().get(R.id.rvItem), "Đang xử lý")
        form.get<View>(R.id.constRank).performClick()
        // The wait result is ignored. It only makes sure all five rank rows are laid out before
        // the third one is tapped.
        Contacts.until { Contacts.dialog().get<RecyclerView>(R.id.rvItem).childCount == 5 }
        // Worked example: the row at index 2 shows as 3 stars and is stored as rank "2", the same
        // one-off shift seen in CustomerDetailTest.
        Contacts.dialog().get<RecyclerView>(R.id.rvItem).getChildAt(2).performClick()
        assertEquals("Công ty CP Bình Minh", form.get<TextView>(R.id.edtEnterprises).text.toString())
        assertEquals("Nguyễn Văn An", form.get<TextView>(R.id.edtAdministration).text.toString())
        // Truyền hình was ticked first, yet the text starts with Internet cáp quang. The field
        // lists services in list order, not in tick order.
        assertEquals("Internet cáp quang, Truyền hình", form.get<TextView>(R.id.edtServices).text.toString())
        assertEquals(3f, form.get<RatingBar>(R.id.ratingBar).rating)

        save("Nguyễn Thị Thảo", "0912999001")
        assertTrue(Contacts.until { TestSupport.latestToast() == "Tạo khách hàng thành công" })
        assertTrue(Contacts.until { Contacts.rows(list).contains("Nguyễn Thị Thảo") })
        // The phone search finds exactly one customer, which proves the save created a single
        // record.
        val saved = TestSupport.post("api/get-list-customer.io", "search" to "0912999001").asJsonArray.single().asJsonObject
        assertEquals("2", saved["enterprise_id"].asString)
        assertEquals("2", saved["parent_id"].asString)
        // The status picked as "Đang xử lý" is stored as "1".
        assertEquals("1", saved["status"].asString)
        assertEquals("2", saved["rank"].asString)
        // The ids come back as 1 then 2, one for each ticked service.
        assertEquals(listOf(1, 2), saved["services"].asJsonArray.map { it.asJsonObject["id"].asInt })
    }

    @Test
    fun aChangeSavedInTheDetailReloadsTheList() {
        val main = Contacts.main()
        val list = Contacts.page(main, 0).requireView().findViewById<RecyclerView>(R.id.view_recyclerview)
        Contacts.clickRow(list, "Phạm Minh Châu")
        val request = TestSupport.nextStarted(main)!!
        // A customer is created directly through the API while the detail is open, so the list can
        // only show it if it reloads.
        TestSupport.post("api/save-customer.io", "name" to "Đinh Công Minh", "phone" to "0912777001",
            "rank" to "1", "status" to "0", "enterprise_id" to "1", "parent_id" to "2")
        // The detail's result code 1 is delivered to MainActivity for the request it started, and
        // that result makes the customers list load again.
        shadowOf(main).receiveResult(request, 1, null)
        assertTrue(Contacts.until { Contacts.rows(list).contains("Đinh Công Minh") })
    }
}

/*
 * Gives screens a shared base: it checks required arguments, drives a hand-made lifecycle owner
 * for the view, and tracks keyboard height. It also offers bottom pickers for status and priority,
 * progress and toast helpers, and handling of errors by code. onCreate checks the arguments and
 * creates the keyboard height provider. onViewCreated creates a new ViewLifeCyclerOwner, and each
 * later fragment callback forwards its event to it, ending with ON_DESTROY in onDestroyView. The
 * picker data must be loaded with setupDataRank or setupDataStatus before dialogRank or
 * dialogStatus is opened, and a selection writes into rankId or statusId for subclasses to read.
 */
package com.mimenix.fastcall.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.snackbar.Snackbar
import com.mimenix.fastcall.R
import com.mimenix.fastcall.app.AppFactory
import com.mimenix.fastcall.app.MyApp
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseErrorSignal
import com.mimenix.fastcall.domain.ressponse.Status
import com.mimenix.fastcall.sdk.SDKFastCall
import com.mimenix.fastcall.sdk.callback.LogOutCallBack
import com.mimenix.fastcall.ui.contact.detail.StatusAdapter
import com.mimenix.fastcall.ui.login.LoginActivity
import com.mimenix.fastcall.ui.main.MainActivity
import com.mimenix.fastcall.widget.KeyboardHeightObserver
import com.mimenix.fastcall.widget.KeyboardHeightProvider
import com.mimenix.fastcall.widget.VectorSupportTextView

open class BaseFragment : Fragment(), KeyboardHeightObserver {
  /**
   * Replaced with a new owner each time the view is created, so anything observed through it is
   * bound to one view instance; it stays null until the first onViewCreated.
   */
  var viewLifeCycleOwner: ViewLifeCyclerOwner? = null
  protected var progressDialog: ProgressDialog? = null
  protected var reloadData: Boolean = false
  /**
   * Holds the last toast shown by toast(), so the next message cancels it instead of queuing
   * behind it.
   */
  protected var toast: Toast? = null
  /**
   * Starts as the base class name and is overwritten in onCreate with the runtime subclass name,
   * which is logged under the tag SCREEN.
   */
  var TAG = BaseFragment::class.java.simpleName
  private var dialogStatus: MaterialDialog? = null
  private var dialogRank: MaterialDialog? = null
  /**
   * Both adapters are filled by the setupData methods and shown by the dialogs. Each dialog call
   * replaces the adapter listener, so only the views passed to the latest call receive a
   * selection.
   */
  protected val adapterRank = StatusAdapter()
  protected val adapterStatus = StatusAdapter()
  /**
   * Holds the string rank of the chosen priority and changes only through a selection in
   * dialogRank.
   */
  var rankId = "2"
    protected set
  /**
   * Holds the id of the chosen status and changes only through a selection in dialogStatus.
   */
  var statusId = 1
    protected set
  protected var keyboardHeightProvider: KeyboardHeightProvider? = null

  /**
   * Subclasses return the argument keys they need; onCreate rejects the fragment if any key is
   * absent.
   */
  protected open fun requireInput(): List<String> {
    return listOf()
  }

  /**
   * A null bundle passes even when keys are required. For example, requireInput() = ["id"] with
   * arguments holding only "name" returns false.
   */
  protected open fun inputVerified(argument: Bundle?): Boolean {
    if (argument == null) return true
    for (s in requireInput()) {
      if (!argument.containsKey(s)) {
        return false
      }
    }
    return true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    TAG = javaClass.simpleName
    // Throws during creation, so a screen opened without its required keys fails at once rather
    // than later at the first read.
    if (!inputVerified(arguments)) {
      throw IllegalArgumentException("Chưa truyền đủ tham số")
    }
    Log.e("SCREEN", TAG)
    activity?.let { activity ->
      keyboardHeightProvider =
        KeyboardHeightProvider(activity).also {
          // start is deferred to a later pass of the UI thread's message queue rather than run
          // inside onCreate.
          activity.window?.decorView?.rootView?.post {
            it.start()
          }
        }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Each view gets a new owner, moved straight to CREATED; onStart and the later callbacks then
    // advance it.
    viewLifeCycleOwner = ViewLifeCyclerOwner().also { lifeCycleOwner ->
      lifeCycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }
    // onDestroyView closes the provider, so a view rebuilt from the back stack starts it again.
    keyboardHeightProvider?.start()
  }

  /**
   * Builds maxRank + 1 entries with ids 0..maxRank and a rank string equal to the id. Only ids 0
   * to 3 get a name, and higher ids keep the default name of Status. For example, maxRank = 3
   * gives four named entries, while a negative maxRank empties the adapter.
   */
  fun setupDataRank(maxRank: Int, isShowName: Boolean) {
    val listScreen = mutableListOf<Status>()
    if (maxRank >= 0) {
      for (i in 0..maxRank) {
        val s = Status()
        s.id = i
        s.rank = "$i"
        s.setShowName(isShowName)
        when (i) {
          0 -> {
            s.name = "Thấp"
          }
          1 -> {
            s.name = "Bình thường"
          }
          2 -> {
            s.name = "Cao"
          }
          3 -> {
            s.name = "Khẩn cấp"
          }
          else -> {
          }
        }
        listScreen.add(s)
      }
    }

    adapterRank.replaceAll(listScreen)
  }

  /**
   * Builds maxStatus entries with ids from 0. With exactly 4 the names follow a four-step set; any
   * other count looks names up by i + 1 against a three-step set, so entries past the third have
   * no name set. For example, maxStatus = 3 gives ids 0, 1, 2 with the closing name last. Zero or
   * less empties the adapter.
   */
  fun setupDataStatus(maxStatus: Int) {
    val listScreen = mutableListOf<Status>()
    for (i in 0 until maxStatus) {
      val s = Status()
      s.id = i
      s.setShowName(true)
      if (maxStatus == 4) {
        when (i) {
          0 -> {
            s.name = "Mới"
          }
          1 -> {
            s.name = "Đang xử lý"
          }
          2 -> {
            s.name = "Chờ khách hàng"
          }
          3 -> {
            s.name = "Đã xử lý"
          }
        }
      } else {
        when (i + 1) {
          1 -> {
            s.name = "Mới"
          }
          2 -> {
            s.name = "Đang xử lý"
          }
          3 -> {
            s.name = "Đóng"
          }
        }
      }
      listScreen.add(s)
    }
    adapterStatus.replaceAll(listScreen)
  }

  open fun dialogStatus(
    context: Context,
    edt: VectorSupportTextView
  ) {
    // A second call while the dialog is visible does nothing, so repeated taps cannot stack
    // dialogs; otherwise a new dialog is built on every call.
    if (dialogStatus != null && dialogStatus!!.isShowing) return
    // With autoDismiss off, the dialog closes only through the close icon, a touch outside, or a
    // selection.
    dialogStatus = MaterialDialog.Builder(context)
      .customView(
        R.layout.dialog_list_search,
        false
      )
      .autoDismiss(false)
      .canceledOnTouchOutside(true)
      .build()
    // Reverses the showHeightBottomNavigation call made in the show listener, for the two host
    // activity types only.
    dialogStatus?.setOnDismissListener {
      activity?.let { ac ->
        if (ac is BaseSingleFragmentActivity) {
          ac.hideHeightBottomNavigation()
        } else if (ac is MainActivity) {
          ac.hideHeightBottomNavigation()
        }
      }
    }
    dialogStatus?.let { dialog ->
      val view =
        dialog.view.findViewById<View>(R.id.constraintSearchView)
      // The shared list layout has a search area that this picker hides.
      view.visibility = View.GONE
      dialog.view.findViewById<View>(R.id.ivClose)
        .setOnClickListener { dialog.dismiss() }
      val vectorSupportTextView =
        dialog.view.findViewById<VectorSupportTextView>(R.id.tvTitle)
      vectorSupportTextView.text = "Trạng thái"
      val recyclerView = dialog.view.findViewById<RecyclerView>(R.id.rvItem)
      recyclerView.adapter = adapterStatus
      recyclerView.layoutManager =
        LinearLayoutManager(
          recyclerView.context,
          RecyclerView.VERTICAL,
          false
        )
      recyclerView.setHasFixedSize(true)
      adapterStatus.listener = (object : ClickableAdapter.BaseAdapterAction<Status> {
        override fun click(
          position: Int,
          data: Status,
          code: Int
        ) {
          // The picked id goes to statusId and its name to the caller's field before the dialog
          // closes.
          statusId = data.id
          edt.text = data.name
          dialog.dismiss()
        }
      })
      val window = dialog.window
      window?.let {
        // Full width at the bottom with a transparent window background, so only the custom
        // layout's own shape is drawn.
        window.setLayout(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.attributes.windowAnimations = R.style.BottomDialog
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(
          ColorDrawable(
            Color.TRANSPARENT
          )
        )
      }
      dialog.setOnShowListener {
        activity?.let { ac ->
          if (ac is BaseSingleFragmentActivity) {
            ac.showHeightBottomNavigation()
          } else if (ac is MainActivity) {
            ac.showHeightBottomNavigation()
          }
        }
      }
      dialog.show()
    }
  }

  open fun dialogRank(
    context: Context,
    edt: VectorSupportTextView?,
    ratingBar: RatingBar?,
    one: ImageView?,
    two: ImageView?,
    three: ImageView?,
    four: ImageView?,
    five: ImageView?
  ) {
    // Works like dialogStatus, but every target view is optional and a selection also updates a
    // rating bar and five icons.
    if (dialogRank != null && dialogRank!!.isShowing) return
    dialogRank = MaterialDialog.Builder(context)
      .customView(
        R.layout.dialog_list_search,
        false
      )
      .autoDismiss(false)
      .canceledOnTouchOutside(true)
      .build()
    dialogRank?.setOnDismissListener {
      activity?.let { ac ->
        if (ac is BaseSingleFragmentActivity) {
          ac.hideHeightBottomNavigation()
        } else if (ac is MainActivity) {
          ac.hideHeightBottomNavigation()
        }
      }
    }
    dialogRank?.let { dialog ->
      val view =
        dialog.view.findViewById<View>(R.id.constraintSearchView)
      view.visibility = View.GONE
      dialog.view.findViewById<View>(R.id.ivClose)
        .setOnClickListener { dialog.dismiss() }
      val vectorSupportTextView =
        dialog.view.findViewById<VectorSupportTextView>(R.id.tvTitle)
      vectorSupportTextView.text = "Mức độ ưu tiên"
      val recyclerView = dialog.view.findViewById<RecyclerView>(R.id.rvItem)
      recyclerView.adapter = adapterRank
      recyclerView.layoutManager =
        LinearLayoutManager(
          recyclerView.context,
          RecyclerView.VERTICAL,
          false
        )
      recyclerView.setHasFixedSize(true)
      adapterRank.listener = (object : ClickableAdapter.BaseAdapterAction<Status> {
        override fun click(
          position: Int,
          data: Status,
          code: Int
        ) {
          // A null rank falls back to "2", the same value rankId starts with.
          rankId = data.rank ?: "2"
          edt?.text = data.name
          // The rating is the id plus one, so id 2 shows 3.
          ratingBar?.rating = data.id + 1f
          // The icons change only when all five are non-null. Rank "0" to "4" shows one to five
          // icons, any other non-empty rank shows only the first, and a null or empty rank hides
          // all five.
          one?.let {
            two?.let {
              three?.let {
                four?.let {
                  five?.let {
                    if (data.rank?.isNotEmpty() == true) {
                      when (data.rank) {
                        "0" -> {
                          one.visibility = View.VISIBLE
                          two.visibility = View.GONE
                          three.visibility = View.GONE
                          four.visibility = View.GONE
                          five.visibility = View.GONE
                        }
                        "1" -> {
                          one.visibility = View.VISIBLE
                          two.visibility = View.VISIBLE
                          three.visibility = View.GONE
                          four.visibility = View.GONE
                          five.visibility = View.GONE
                        }
                        "2" -> {
                          one.visibility = View.VISIBLE
                          two.visibility = View.VISIBLE
                          three.visibility = View.VISIBLE
                          four.visibility = View.GONE
                          five.visibility = View.GONE
                        }
                        "3" -> {
                          one.visibility = View.VISIBLE
                          two.visibility = View.VISIBLE
                          three.visibility = View.VISIBLE
                          four.visibility = View.VISIBLE
                          five.visibility = View.GONE
                        }
                        "4" -> {
                          one.visibility = View.VISIBLE
                          two.visibility = View.VISIBLE
                          three.visibility = View.VISIBLE
                          four.visibility = View.VISIBLE
                          five.visibility = View.VISIBLE
                        }
                        else -> {
                          one.visibility = View.VISIBLE
                          two.visibility = View.GONE
                          three.visibility = View.GONE
                          four.visibility = View.GONE
                          five.visibility = View.GONE
                        }
                      }
                    } else {
                      one.visibility = View.GONE
                      two.visibility = View.GONE
                      three.visibility = View.GONE
                      four.visibility = View.GONE
                      five.visibility = View.GONE
                    }
                  }
                }
              }
            }
          }
          dialog.dismiss()
        }
      })
      val window = dialog.window
      window?.let {
        window.setLayout(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.attributes.windowAnimations = R.style.BottomDialog
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(
          ColorDrawable(
            Color.TRANSPARENT
          )
        )
      }
      dialog.setOnShowListener {
        activity?.let { ac ->
          if (ac is BaseSingleFragmentActivity) {
            ac.showHeightBottomNavigation()
          } else if (ac is MainActivity) {
            ac.showHeightBottomNavigation()
          }
        }
      }
      dialog.show()
    }
  }

  fun hideProgressDialog() {
    // Keeps the instance, so the next showProgressDialog reuses it.
    progressDialog?.dismiss()
  }

  /**
   * Creates an indeterminate dialog on the first call and shows the same instance again on later
   * calls.
   */
  fun showProgressDialog(): ProgressDialog? {
    if (progressDialog == null) {
      progressDialog = ProgressDialog.show(
        activity,
        null,
        getString(R.string.waiting),
        true
      )
    } else {
      progressDialog!!.show()
    }
    return progressDialog
  }

  fun toast(msg: String) {
    // Does nothing while the fragment has no context.
    context?.let { context ->
      if (toast == null) {
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT).also {
          it.show()
        }
      } else {
        toast!!.cancel()
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT).also {
          it.show()
        }
      }
    }
  }

  /**
   * Picks a reaction by error code. 0 gives a plain toast and 101 a no-connection snackbar. 102
   * and 103 use toast(), which replaces the previous message, and 100 forces a logout. Other
   * codes, or a missing activity, do nothing.
   */
  fun resolveError(error: BaseErrorSignal) {
    activity?.let { activity ->
      val errorCode = error.errorCode
      if (errorCode == 0) {
        Toast.makeText(
          activity,
          error.errorMessage,
          Toast.LENGTH_SHORT
        )
          .show()
      } else if (errorCode == 101) {
        val mySnackbar = Snackbar.make(
          activity.findViewById(
            android.R.id.content
          ),
          R.string.error_no_connection,
          Snackbar.LENGTH_LONG
        )
        mySnackbar.setActionTextColor(
          Color.WHITE
        )
        // Overrides LENGTH_LONG with a 10000 ms duration.
        mySnackbar.duration =
          10000
        val view = mySnackbar.view
        val textView =
          view.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(Color.WHITE)
        mySnackbar.show()
      } else if (errorCode == 102) {
        toast(
          error.errorMessage
        )
      } else if (errorCode == 103) {
        toast(
          error.errorMessage
        )
      } else if (errorCode == 100) {
        Toast.makeText(
          activity,
          "Xin vui lòng đăng nhập lại",
          Toast.LENGTH_SHORT
        ).show()
        // The logout callbacks only log. The call is hung up, the service stopped, and the stored
        // account cleared without waiting for them, and then the login screen opens in a fresh
        // task.
        SDKFastCall.logOut(object : LogOutCallBack() {
          override fun logoutSuccess() {
            super.logoutSuccess()
            Log.e("LogOutCallBack", "logoutSuccess")
          }

          override fun logoutFailed() {
            super.logoutFailed()
            Log.e("LogOutCallBack", "logoutFailed")
          }
        })
        SDKFastCall.hangUp()
        SDKFastCall.stopService(activity)
        UserDataManager.clearAccountInfo()
        val intent = Intent(
          activity,
          LoginActivity::class.java
        )
        // CLEAR_TASK together with NEW_TASK removes the existing task, so back cannot return to
        // the logged-out screens.
        intent.flags =
          Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
        activity.finishAffinity()
      }
    }
  }

  override fun onStart() {
    super.onStart()
    viewLifeCycleOwner?.let { lifeCycleOwner ->
      lifeCycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }
  }

  override fun onResume() {
    super.onResume()
    viewLifeCycleOwner?.let { lifeCycleOwner ->
      lifeCycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }
    // The observer is attached only while the fragment is resumed and detached in onPause, so a
    // paused fragment gets no keyboard callbacks.
    keyboardHeightProvider?.setKeyboardHeightObserver(this)
  }

  override fun onPause() {
    super.onPause()
    viewLifeCycleOwner?.let { lifeCycleOwner ->
      lifeCycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }
    keyboardHeightProvider?.setKeyboardHeightObserver(null)
  }

  override fun onStop() {
    super.onStop()
    viewLifeCycleOwner?.let { lifeCycleOwner ->
      lifeCycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    viewLifeCycleOwner?.let { lifeCycleOwner ->
      lifeCycleOwner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
    // Matches the start in onViewCreated, so a view rebuilt from the back stack begins with a
    // fresh start.
    keyboardHeightProvider?.close()
  }

  /*
  * View Model
  * */
  fun <T : ViewModel> obtainViewModel(
    viewModelClass: Class<T>,
    activityObserver: Boolean = true
  ): T {

    // With activityObserver true and an attached activity, the model is scoped to the activity and
    // shared by its fragments; otherwise it is scoped to this fragment. Both paths use an
    // AppFactory built from the application.
    return if (activityObserver && activity != null) {
      ViewModelProviders.of(
        activity!!,
        AppFactory((activity!!.application as MyApp))
      ).get(viewModelClass)
    } else {
      ViewModelProviders.of(
        this@BaseFragment,
        AppFactory((activity?.application as MyApp))
      ).get(viewModelClass)
    }
  }

  /*
  * Lifecycle owner
  * dùng cho việc remove observer khi view được destroy
  * */
  class ViewLifeCyclerOwner : LifecycleOwner {
    /**
     * The registry starts in INITIALIZED and moves only when the fragment forwards events to it.
     */
    private val lifeCycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): LifecycleRegistry {
      return lifeCycleRegistry
    }
  }

  /*
  * Keyboard change
  * */
  override fun onKeyboardHeightChanged(
    height: Int,
    orientation: Int
  ) {
    // A height above 150 counts as the keyboard shown and anything else as hidden; for example, 0
    // reports false.
    if (height > 150) {
      onKeyboardHeightChanged(true)
    } else {
      onKeyboardHeightChanged(false)
    }
  }

  /**
   * Subclasses override this to react to the keyboard; the default does nothing.
   */
  protected open fun onKeyboardHeightChanged(isShow: Boolean) {

  }
}

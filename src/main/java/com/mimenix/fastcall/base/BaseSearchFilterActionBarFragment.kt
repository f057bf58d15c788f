/*
 * Provides a search bar with back, cancel and filter buttons above a content area that subclasses
 * fill in. onCreateView builds the shell layout and nests the subclass's content layout inside it.
 * onViewCreated then wires the search field's text and the three buttons to the FilterHandler
 * callbacks the subclass implements, and opens the keyboard. Typed text goes through an Rx chain
 * into triggerSearch, while each button hides the keyboard first. One CompositeDisposable holds
 * the text subscription: it is cleared when the view goes and disposed on detach.
 */
package com.mimenix.fastcall.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.mimenix.fastcall.R
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.observable
import com.mimenix.fastcall.extensions.showSoftKeyboard
import com.mimenix.fastcall.widget.VectorSupportEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

abstract class BaseSearchFilterActionBarFragment: BaseFragment(), ContentDescription, FilterHandler {

    /**
     * Cleared per view so it can be reused. Once disposed in onDetach, any later add is disposed
     * at once, so a view created after detach gets no live search.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The shell holds the search field, back, cancel and filter views, plus the view_content
        // frame for the subclass layout.
        val view = inflater.inflate(R.layout.base_fragment_filter, container, false)

        // A layout id of 0 means the subclass has no content to inflate
        contentLayoutRes().takeIf { it != 0 }?.let {
            inflater.inflate(it, view.findViewById<FrameLayout>(R.id.view_content), true)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A search fires only after 600 ms without typing and never for empty text; a term typed
        // again after the field was emptied searches again. Results arrive on the main thread.
        disposables.add(
                view.findViewById<VectorSupportEditText>(R.id.view_search_field)
                        .observable()
                        .distinctUntilChanged()
                        .debounce(600, TimeUnit.MILLISECONDS)
                        .filter(String::isNotEmpty)
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { it.let(this::triggerSearch) })

        // Back dismisses whatever the field holds, unlike cancel.
        view.findViewById<ImageView>(R.id.view_back).setOnClickListener {
            view.findViewById<VectorSupportEditText>(R.id.view_search_field)?.let {
                it.hideKeyboard()
            }
            dismissSearch()
        }

        view.findViewById<TextView>(R.id.view_cancel).setOnClickListener {
            view.findViewById<VectorSupportEditText>(R.id.view_search_field)?.let {
                it.hideKeyboard()
            }

            // Cancel works in two steps: first it empties a non-empty field and resets, and a
            // second press dismisses. The empty text set here is filtered out of the chain, so it
            // never calls triggerSearch.
            if (view.findViewById<VectorSupportEditText>(R.id.view_search_field).text.toString().isEmpty()){
                dismissSearch()
            } else {
                view.findViewById<VectorSupportEditText>(R.id.view_search_field).setText("")
                searchReset()
            }
        }

        view.findViewById<ImageView>(R.id.view_filter).setOnClickListener {
            view.findViewById<VectorSupportEditText>(R.id.view_search_field)?.let {
                it.hideKeyboard()
            }
            openFilter()
        }

        view.findViewById<VectorSupportEditText>(R.id.view_search_field)?.let {
            it.showSoftKeyboard()
        }
    }

    /**
     * The text subscription belongs to this view; onViewCreated makes a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()

        disposables.dispose()
    }

    fun getSearchField(): VectorSupportEditText {
        // Throws if called before onCreateView or after onDestroyView, when there is no view.
        return view!!.findViewById<VectorSupportEditText>(R.id.view_search_field)
    }
}

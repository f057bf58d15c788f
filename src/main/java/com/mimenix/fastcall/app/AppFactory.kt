/*
 * Creates view models through their no-argument constructor and then hands the app's component to
 * each one that implements Injectable.
 */
package com.mimenix.fastcall.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppFactory(val application: MyApp) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val viewModel = super.create(modelClass)

        if (viewModel is AppComponent.Injectable) {
            // This runs after construction, so injected members are not yet set in constructors or
            // init blocks.
            viewModel.inject(application.appComponent)
        }

        return viewModel
    }
}

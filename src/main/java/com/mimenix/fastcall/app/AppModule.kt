/*
 * Supplies the Application given to its constructor, so ApiModule's cache and authenticator can
 * receive it.
 */
package com.mimenix.fastcall.app

import android.app.Application

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideApplication(): Application = application
}

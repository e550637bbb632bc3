package com.galtetor.app

import android.app.Application

/**
 * The Application class. Its companion is the service locator that the rest of the code reads
 * (`App.instance`, and the containers as they come into the build).
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        @JvmStatic lateinit var instance: App
    }
}

/*
 * Keeps the running Application in a static field, so getApp throws until App.onCreate has run.
 */
package com.quanevo.bfg.placeholder

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: App

        fun getApp(): App = app
    }
}

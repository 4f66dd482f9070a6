/*
 * Posts a notification when a broadcast arrives, using a title, text and id taken from the
 * broadcast's extras. It registers the "main_channel" channel before every post, then builds a
 * notification on that channel. Tapping the notification opens GameActivity and passes the id
 * string back to it as an extra.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.cc5.R

class NotificationPublisher : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Without both a context and an intent there is nothing to post, so the broadcast is
        // ignored.
        if ((context == null) || (intent == null)) {
            return
        }

        // Get the notification manager
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Register the channel with the system
        val notificationChannel = NotificationChannel("main_channel",
                "${context.packageName} notification",
                NotificationManager.IMPORTANCE_DEFAULT)
        notificationChannel.description = "Notifications from ${context.packageName}"
        // This runs on every broadcast; registering a channel whose id already exists does not
        // create a second channel.
        notificationManager.createNotificationChannel(notificationChannel)

        // set the parameters of notification
        val notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE")
        val notificationText = intent.getStringExtra("NOTIFICATION_TEXT")
        val notificationId = intent.getStringExtra("NOTIFICATION_ID")
        // Create target Intent
        val notificationIntent = Intent(context, GameActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("NOTIFICATION_ID", notificationId)
        }
        // The current time, truncated to an Int, is used as the request code so that each
        // broadcast gets its own PendingIntent instead of reusing an earlier one.
        val singleTopIntent: PendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(),
                notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        val builderNotification = NotificationCompat.Builder(context, "main_channel")
                .setSmallIcon(R.mipmap.dg_launcher)
                .setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(singleTopIntent)
        // The notification id is always 0, so a new post replaces the one already shown; the
        // NOTIFICATION_ID extra only travels in the tap intent.
        notificationManager.notify(0, builderNotification.build())
    }
}

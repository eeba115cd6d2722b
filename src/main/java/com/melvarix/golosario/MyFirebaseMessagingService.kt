package com.melvarix.golosario

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import unnamed.L

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        L.d("From: ${remoteMessage.from}")

        // let runs whatever isNotEmpty returns, so this block executes even for an empty data
        // payload.
        remoteMessage.data.isNotEmpty().let {
            L.d("Message data payload: " + remoteMessage.data)
            // scheduleJob throws NotImplementedError, so every received message ends here and the
            // notification check below is never reached.
            scheduleJob()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            L.d("Message Notification Body: ${it.body}")
        }
    }

    private fun handleNow(): Any {
        TODO("not implemented")
    }

    private fun scheduleJob(): Any {
        TODO("not implemented")
    }

}

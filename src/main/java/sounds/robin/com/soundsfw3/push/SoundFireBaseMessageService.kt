package sounds.robin.com.soundsfw3.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SoundFireBaseMessageService : FirebaseMessagingService() {

    // Each incoming message goes to PushManager, which posts the promo notification it carries.
    override fun onMessageReceived(message: RemoteMessage?) {
        // Null messages are dropped; PushManager holds no state, so a fresh one serves each call.
        if (message != null) {
            PushManager().onFireBaseMessageReceived(this, message)
        }
    }
}

package sounds.robin.com.soundsfw3.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class SoundFireBaseMessageService : FirebaseMessagingService() {

    // Incoming messages are ignored.
    override fun onMessageReceived(message: RemoteMessage?) {
    }
}

package sounds.robin.com.soundsfw3.utils

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands files of the app's storage to other apps as content Uris (paths in res/xml/file_paths).
 */
class ExternalFileProvider : FileProvider() {

    companion object {
        /**
         * The authority must equal the one this provider is declared with, the package name plus
         * ".fileprovider".
         */
        fun createSharableUri(context: Context, file: File): Uri =
                getUriForFile(context, context.packageName + ".fileprovider", file)
    }
}

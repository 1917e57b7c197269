/*
 * Streams an attachment's binary straight into the AttachmentController through a byte-counting
 * wrapper, so progress is measured as the controller reads. The JSON hooks are stubs because
 * handleStream is overridden, and a job intent without the attachment extra fails at construction.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.fendevo.android.core.app.attachment.AttachmentController
import com.fendevo.android.core.model.Attachment
import com.welvodex.android.cdac.service.ServiceJob
import java.io.FilterInputStream
import java.io.InputStream

/**
 * Downloads an attachment's binary into the AttachmentController's cache, broadcasting the progress
 * (0..1, or -1 when the length is unknown) on PROGRESS_CALLBACK.
 */
class AttachmentDownloadJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    private val attachment = jobIntent.getSerializableExtra(EXTRA_ATTACHMENT) as Attachment

    override fun getPath() = "attachment/${attachment.hash}/binary"

    override fun getTypeReference(): TypeReference<Any>? = null

    override fun handleResponse(response: Any): Intent? = null

    override fun handleStream(stream: InputStream, contentLength: Long): Intent {
        var count = 0L
        // Int.MIN_VALUE never equals a computed percent, so the first counted read always
        // broadcasts, even when the fraction is -1.
        var percent = Int.MIN_VALUE
        val counting = object : FilterInputStream(stream) {
            // A single-byte read counts 1 only when a byte came back; -1 at end of stream adds
            // nothing.
            override fun read(): Int = super.read().also { if (it >= 0) progress(1) }

            // Bulk reads add the returned count; 0 or -1 leaves it unchanged.
            override fun read(b: ByteArray, off: Int, len: Int): Int = super.read(b, off, len).also { if (it > 0) progress(it) }

            fun progress(read: Int) {
                count += read
                // Example: 512 of 2048 bytes gives 0.25, percent 25; with no length every call
                // gives -1, so only the first read broadcasts.
                val fraction = if (contentLength > 0) count.toFloat() / contentLength else -1f
                // One broadcast per whole percent.
                if ((fraction * 100).toInt() != percent) {
                    percent = (fraction * 100).toInt()
                    broadcast(Intent(PROGRESS_CALLBACK).putExtra(EXTRA_ATTACHMENT, attachment).putExtra(EXTRA_PROGRESS, fraction))
                }
            }
        }
        // Progress is reported only as the controller reads the counting stream; the success
        // result is returned once put returns.
        AttachmentController.getInstance().put(attachment, counting)
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.AttachmentDownloadJob.JOB_CALLBACK"
        const val PROGRESS_CALLBACK = "api.AttachmentDownloadJob.PROGRESS_CALLBACK"
        const val EXTRA_ATTACHMENT = "incrowd.api.extra.ATTACHMENT"
        const val EXTRA_PROGRESS = "incrowd.api.extra.PROGRESS"
    }
}

/*
 * Streams a raw API response into a local file named by the job intent and reports success through
 * the standard result intent. JSON parsing is bypassed by overriding handleStream, so the type
 * reference and handleResponse are stubs.
 */
package com.fendevo.android.core.api

import android.content.Intent
import com.fasterxml.jackson.core.type.TypeReference
import com.welvodex.android.cdac.service.ServiceJob
import java.io.File
import java.io.InputStream

/**
 * Downloads an API path (query included) into a file. A failed download leaves no file behind.
 */
class DownloadFileJob(manager: ServiceJob.ServiceJobManager, startId: Int, jobIntent: Intent) :
        JsonApiJob2<Any>(manager, startId, jobIntent) {

    /**
     * Both extras are required; the !! throws when one is missing, which performJob turns into an
     * error result with code 10.
     */
    override fun getPath(): String = jobIntent.getStringExtra(EXTRA_URL_PATH)!!

    override fun getTypeReference(): TypeReference<Any>? = null

    override fun handleResponse(response: Any): Intent? = null

    override fun handleStream(stream: InputStream, contentLength: Long): Intent {
        val target = File(jobIntent.getStringExtra(EXTRA_FILE)!!)
        // Creates missing parent folders; a path without a parent skips this.
        target.parentFile?.mkdirs()
        try {
            target.outputStream().use { stream.copyTo(it) }
        } catch (e: Exception) {
            // The partial file is removed before rethrowing, and the exception then becomes the
            // job's error result.
            target.delete()
            throw e
        }
        return createResultIntent()
    }

    companion object {
        const val JOB_CALLBACK = "api.DownloadFileJob.JOB_CALLBACK"
        const val EXTRA_URL_PATH = "EXTRA_URL_PATH"
        const val EXTRA_FILE = "incrowd.api.extra.FILE"
    }
}

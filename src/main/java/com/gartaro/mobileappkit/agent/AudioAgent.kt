/*
 * Captures mono 32-bit float PCM from the microphone on one thread and hands each chunk to a
 * caller-supplied block on a second thread. Two AudioCapture buffers rotate between them. The
 * capture thread polls a free buffer from availableAudioCaptures, fills it with a blocking read,
 * publishes it in processableAudioCapture and notifies audioProcessingMonitor. The processing
 * thread runs the block, puts the buffer back in the queue and clears the slot. A chunk read while
 * the slot is still occupied is discarded and its buffer returned at once, so the reader never
 * waits for slow processing.
 */
package com.gartaro.mobileappkit.agent

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AutomaticGainControl
import android.os.Process
import com.gartaro.mobileappkit.utils.Logger
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.max

/**
 * Agent who handles the low-level audio plumbing.
 */
class AudioAgent(
    val sampleRate: Int
) {

    /**
     * PREFERRED_SAMPLE_COUNT is the lower bound on samples per read, SAMPLE_BUFFER_COUNT is how
     * many buffers rotate, and BYTES_PER_SAMPLE matches the 4-byte float of ENCODING_PCM_FLOAT.
     */
    companion object {
        const val PREFERRED_SAMPLE_COUNT = 512
        const val SAMPLE_BUFFER_COUNT = 2
        const val SAMPLE_ENCODING = AudioFormat.ENCODING_PCM_FLOAT
        const val BYTES_PER_SAMPLE = 4
        const val LOG_TAG = "AudioAgent"
    }

    /**
     * Small bundled-up conveyor of captured audio data passed from the capture thread to the
     * processing thread.
     */
    class AudioCapture private constructor(val sampleBuffer: FloatArray, var sampleCount: Int = 0) {

        /**
         * Allocates a zero-filled buffer of maxSampleCount with sampleCount 0. Only sampleCount
         * entries of sampleBuffer hold valid audio after a read.
         */
        @Suppress("RedundantSecondaryConstructor")
        constructor(maxSampleCount: Int) : this(
            FloatArray(maxSampleCount)
        )

        /**
         * Copies the array, so the clone stays intact after the original buffer is recycled and
         * overwritten.
         */
        fun deepClone(): AudioCapture
            = AudioCapture(sampleBuffer.clone(), sampleCount)
    }

    /**
     * The thread who captures raw audio from the microphone.
     */
    inner class AudioCaptureThread : Thread() {

        /**
         * Volatile so a false written by ensureStopped on another thread is seen here. The loop
         * checks it only between reads, so capture ends after the current blocking read returns.
         */
        @Volatile var continueCapture = true

        @SuppressLint("MissingPermission")
        override fun run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
            var audioRecord: AudioRecord? = null
            var gainControl: AutomaticGainControl? = null
            try {

                // Create the audio record and buffers sized accordingly
                val minimumAudioRecordBufferSize = AudioRecord
                    .getMinBufferSize(
                        sampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        SAMPLE_ENCODING
                    ).let {
                        when (it) {
                            // getMinBufferSize returns these negative codes when it cannot size
                            // the buffer. The fallback is one second of samples, e.g. 48000 Hz × 4
                            // = 192000 bytes.
                            AudioRecord.ERROR, AudioRecord.ERROR_BAD_VALUE ->
                                sampleRate * BYTES_PER_SAMPLE
                            else -> it
                        }
                    }
                // Example: 3840 bytes gives 960 samples, so reads are 960 samples. 1024 bytes
                // gives 256 samples, which max raises to 512.
                val minimumAudioRecordBufferSampleCount = minimumAudioRecordBufferSize / BYTES_PER_SAMPLE
                // Also receives the sample count of each read, which is then the size of the next read
                var audioRecordBufferSampleCount = max(
                    minimumAudioRecordBufferSampleCount,
                    PREFERRED_SAMPLE_COUNT
                )
                val availableAudioCaptures = availableAudioCaptures
                // Discards buffers left from an earlier run, which may have a different size,
                // before adding freshly sized ones.
                availableAudioCaptures.clear()
                // Two buffers let one be filled while the other sits in the slot or is being
                // processed.
                repeat(SAMPLE_BUFFER_COUNT) {
                    availableAudioCaptures.add(
                        AudioCapture(audioRecordBufferSampleCount)
                    )
                }
                // The record's internal buffer holds exactly one read of
                // audioRecordBufferSampleCount floats.
                audioRecord = AudioRecord.Builder()
                    .setAudioSource(MediaRecorder.AudioSource.MIC)
                    .setAudioFormat(AudioFormat.Builder()
                        .setEncoding(SAMPLE_ENCODING)
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                        .build())
                    .setBufferSizeInBytes(audioRecordBufferSampleCount * BYTES_PER_SAMPLE)
                    .build()

                // Start audio capture
                if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                    // Set to false on a negative read result, which ends the loop and lets finally
                    // release the recorder.
                    var captureSuccessful = true
                    val audioSessionId = audioRecord.audioSessionId
                    // create can return null where the effect is unavailable. Capture then runs
                    // without gain control, and the finally block skips its release.
                    gainControl = AutomaticGainControl.create(audioSessionId)?.also { it.setEnabled(true) }
                    audioRecord.startRecording()
                    Logger.logI(LOG_TAG, "Audio capture started")
                    while (continueCapture && captureSuccessful) {
                        // poll yields null when no free buffer is queued. The loop then spins and
                        // retries without reading.
                        val availableAudioCapture = this@AudioAgent.availableAudioCaptures.poll()
                        availableAudioCapture?.let {
                            audioRecordBufferSampleCount = audioRecord.read(
                                it.sampleBuffer, 0,
                                audioRecordBufferSampleCount,
                                AudioRecord.READ_BLOCKING
                            )
                            // A negative value is an AudioRecord error code, not a count.
                            if (audioRecordBufferSampleCount >= 0) {
                                // sampleCount is set before the volatile write of the slot, so the
                                // processing thread sees the correct count when it reads the slot.
                                if (processableAudioCapture == null) {
                                    it.sampleCount = audioRecordBufferSampleCount
                                    processableAudioCapture = it
                                    val audioProcessingMonitor = audioProcessingMonitor
                                    @Suppress("LockNotBelowInnerLock")
                                    synchronized(audioProcessingMonitor) {
                                        // notifyAll needs the monitor's lock. It wakes the
                                        // processing thread waiting at its wait call.
                                        audioProcessingMonitor.notifyAll()
                                    }
                                } else this@AudioAgent.availableAudioCaptures.add(it)
                            } else {
                                Logger.logE(
                                    LOG_TAG,
                                    "Error reading audio samples: $audioRecordBufferSampleCount"
                                )
                                captureSuccessful = false
                            }
                        }
                    }
                } else Logger.logE(LOG_TAG, "Unable to initialise Audio Record")
            } catch (t: Throwable) {
                // Catches any failure, including from building the recorder. The finally block
                // still runs.
                Logger.logE(LOG_TAG, "Unable to capture audio", t)
            } finally {
                audioRecord?.let {
                    it.stop()
                    it.release()
                }
                gainControl?.release()
                // Runs on every exit, whether stopped on request, on a read error or on an
                // exception.
                onAudioCaptureStopped()
            }
        }
    }

    /**
     * The thread who processes captured audio.
     */
    inner class AudioProcessingThread(
        val captureProcessingBlock: (FloatArray, Int) -> Unit
    ) : Thread() {

        @Volatile var continueProcessing = true

        override fun run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
            // Reads the volatile slot into a local once, so the null check and use see the same
            // capture.
            while (continueProcessing) {
                val captureToProcess = processableAudioCapture
                if (captureToProcess != null) {
                    // Passes the whole array plus the valid count. The array is reused afterwards,
                    // so the block must copy anything it keeps.
                    captureProcessingBlock(
                        captureToProcess.sampleBuffer,
                        captureToProcess.sampleCount
                    )
                    // The buffer is requeued before the slot is cleared. The capture thread still
                    // sees the slot occupied until the next line, and discards any chunk read in
                    // between.
                    availableAudioCaptures.add(captureToProcess)
                    processableAudioCapture = null
                } else {
                    val audioProcessingMonitor = audioProcessingMonitor
                    @Suppress("LockNotBelowInnerLock")
                    synchronized(audioProcessingMonitor) {
                        // Rechecks both conditions while holding the lock. The capture thread
                        // notifies only under the same lock, so a capture published after this
                        // check cannot be missed.
                        if (processableAudioCapture == null && continueProcessing) audioProcessingMonitor.wait()
                    }
                }
            }
        }
    }

    /**
     * Lock built to wake the audio processing thread when new audio is available.
     */
    val audioProcessingMonitor = java.lang.Object()

    /**
     * The conveyor queue used to pass captured audio data chunks from the capture thread to the
     * audio processing thread.
     */
    var availableAudioCaptures: ConcurrentLinkedQueue<AudioCapture> = ConcurrentLinkedQueue()

    /**
     * The next captured audio to be processed to the processing thread.
     */
    @Volatile var processableAudioCapture: AudioCapture? = null

    /**
     * The audio capturing thread.
     */
    var audioCaptureThread: AudioCaptureThread? = null

    /**
     * The audio processing thread.
     */
    var audioProcessingThread: AudioProcessingThread? = null

    /**
     * Sets up - if necessary - the worker threads to capture and process audio.
     */
    fun ensureStarted(captureProcessingBlock: (FloatArray, Int) -> Unit) {
        // Each thread is created only when its field is null. captureProcessingBlock is used only
        // when a new processing thread is made, and is ignored otherwise.
        if (audioCaptureThread == null) {
            val audioCaptureThread = AudioCaptureThread()
            audioCaptureThread.start()
            this.audioCaptureThread = audioCaptureThread
        }
        if (audioProcessingThread == null) {
            val audioProcessingThread = AudioProcessingThread(captureProcessingBlock)
            audioProcessingThread.start()
            this.audioProcessingThread = audioProcessingThread
        }
    }

    /**
     * Only flags the threads and nulls the fields, without joining them. Old threads finish
     * asynchronously, so a following ensureStarted can run new threads alongside them.
     */
    fun ensureStopped() {
        audioProcessingThread?.let {
            it.continueProcessing = false
            audioProcessingThread = null
        }
        audioCaptureThread?.let {
            it.continueCapture = false
            val audioProcessingMonitor = audioProcessingMonitor
            @Suppress("LockNotBelowInnerLock")
            synchronized(audioProcessingMonitor) {
                // Wakes the processing thread from its wait so it observes continueProcessing
                // false and exits.
                audioProcessingMonitor.notifyAll()
            }
            audioCaptureThread = null
        }
    }

    private fun onAudioCaptureStopped() {
        Logger.logI(LOG_TAG, "Audio capture stopped")
        // Matches only when this thread is still the registered one, i.e. it ended on its own
        // after an error. After ensureStopped the field is already null or points to a newer
        // thread, which must not be stopped.
        if (audioCaptureThread === Thread.currentThread()) ensureStopped()
    }
}

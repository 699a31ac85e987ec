/*
 * Wraps a TextToSpeech engine that starts asynchronously. onInit sets the ready flag, and speak
 * drops text until startup succeeds. Call shutdown when finished.
 */
package com.example.utils

import android.content.Context
import android.speech.tts.TextToSpeech

/** Android TextToSpeech, spoken once the engine reports it is ready. */
class TextToSpeechHelper(context: Context) : TextToSpeech.OnInitListener {
    /**
     * onInit and speak may run on different threads.
     */
    @Volatile
    private var ready = false
    private val tts = TextToSpeech(context.applicationContext, this)

    override fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
    }

    fun speak(text: String, pitch: Float, rate: Float) {
        if (!ready) return
        tts.setPitch(pitch)
        tts.setSpeechRate(rate)
        // QUEUE_FLUSH cuts off any utterance still playing.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "sensi_voice")
    }

    fun shutdown() {
        tts.shutdown()
    }
}

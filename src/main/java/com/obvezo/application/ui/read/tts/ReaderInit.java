/*
 * Drives speech from a speaking flag and two engine states. initialized means the engine has
 * answered, and ready means it can speak a supported language. startSpeaking speaks now, waits for
 * onInit, or reports a failed engine through onTtsRetry. Each finished utterance comes back on the
 * main thread and turns the page through the callback; at the book's end it stops with
 * onScrollEnd(2). Player.refresh re-reads the page whenever the reader's page changes.
 */
package com.obvezo.application.ui.read.tts;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.ui.read.tts.support.ReadMenuCallback;

import java.util.Locale;

/**
 * Reads the reader's pages aloud through Android's TextToSpeech: the page on show, then, page
 * after page, the next one, until stopped or the book ends.
 */
public class ReaderInit {
    private static final String UTTERANCE_ID = "read_page";

    private final ReadMenuCallback callback;
    /**
     * Engine callbacks may arrive off the main thread, so everything that touches the callback or
     * the flags is posted here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private TextToSpeech tts;
    private boolean ready;
    private boolean initialized;
    private boolean speaking;

    public ReaderInit(Activity activity, ReadMenuCallback callback) {
        this.callback = callback;
        tts = new TextToSpeech(activity.getApplicationContext(), this::onInit);
    }

    private void onInit(int status) {
        initialized = true;
        // Reads as failure || (no Chinese && no default language), so a SUCCESS with only the
        // default locale available still counts as ready.
        if (status != TextToSpeech.SUCCESS || tts.isLanguageAvailable(Locale.CHINESE) < TextToSpeech.LANG_AVAILABLE
                && tts.isLanguageAvailable(Locale.getDefault()) < TextToSpeech.LANG_AVAILABLE) {
            ready = false;
            if (speaking) {
                speaking = false;
                handler.post(callback::onTtsRetry);
            }
            return;
        }
        ready = true;
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                handler.post(ReaderInit.this::onPageSpoken);
            }

            @Override
            public void onError(String utteranceId) {
                handler.post(ReaderInit.this::stop);
            }
        });
        // A startSpeaking call made before the engine answered is carried out now.
        if (speaking) {
            speakPage();
        }
    }

    /**
     * Starts reading the page on show; once the engine is ready if it is not yet. After a failed
     * engine start, the callback's retry is posted instead.
     */
    public void startSpeaking() {
        speaking = true;
        if (ready) {
            speakPage();
        } else if (initialized) {
            // The engine has already failed, so the request is dropped and the reader is asked to
            // retry.
            speaking = false;
            handler.post(callback::onTtsRetry);
        }
    }

    public void stop() {
        speaking = false;
        if (tts != null) {
            tts.stop();
        }
    }

    public Player getPlayer() {
        return player;
    }

    private void speakPage() {
        Page2 page = callback.getPage();
        String text = page == null ? null : page.getText();
        if (TextUtils.isEmpty(text)) {
            // A missing or empty page counts as spoken at once and turns to the next.
            onPageSpoken();
            return;
        }
        // QUEUE_FLUSH drops whatever is still being read, so a refresh replaces the old page's
        // speech.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
    }

    /**
     * A page is read: turn to the next one and go on, or end at the book's end.
     */
    private void onPageSpoken() {
        if (!speaking) {
            return;
        }
        // After a turn nothing is spoken here; the next page is read only once Player.refresh is
        // called.
        if (callback.isReadingPage() && callback.turnNextByTap()) {
            return;
        }
        speaking = false;
        callback.onScrollEnd(2);
    }

    /**
     * Follows the reader: when its page changes while reading aloud, that page is read.
     */
    public class Player {
        public void refresh() {
            if (speaking && ready) {
                speakPage();
            }
        }
    }
}

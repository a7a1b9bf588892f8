package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// thin wrapper around MMAPI Player for background music playback with optional loop
public final class MusicPlayer implements Runnable, PlayerListener {

    // underlying MMAPI player instance (null = not created)
    private Player player;

    // MIDI resource path within JAR (e.g. "/res/map_bgm.mid")
    private String resource;

    /** MIME type: "audio/midi" */
    private String mimeType;

    /** whether to restart when playback reaches end-of-media (seamless loop) */
    private boolean loop;

    /** set by play(), cleared by stop() and close() */
    public boolean playing;

    // constructor
    public MusicPlayer(String resource, String mimeType, boolean create, boolean loop) {
        this.mimeType = mimeType;
        this.resource = resource;
        this.loop = loop;
        if (create) {
            createPlayer();
        }
    }

    /**
     * create MMAPI Player from the stored resource and register for events.
     */
    public final void createPlayer() {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), mimeType);
            player.addPlayerListener(this);
        } catch (IOException ioe) { // errors of reading data
            System.out.println(new StringBuffer(String.valueOf(resource)).append(" load error").toString());
        } catch (MediaException me) {
            System.out.println("can't create Audio");
        }
    }

    // PlayerListener callback: handles loop restart on end-of-media
    public final void playerUpdate(Player _player, String event, Object eventData) {
        // loop: restart from beginning when MIDI finishes
        if (loop && event == PlayerListener.END_OF_MEDIA) {
            try {
                _player.start();
            } catch (Exception e) {
                System.out.println("Music Update error");
            }
        }
    }

    /**
     * stop playback.
     */
    public final void stop() { // stop playing
        if (player != null) {
            try {
                player.stop();
                // playing is cleared only if stop() succeeds.
                playing = false;
            } catch (MediaException me) {
                System.out.println("can't stop Audio");
            }
        }
    }

    /**
     * start playback: realize -> prefetch -> start.
     */
    public final void play() { // starts the player playing
        if (player != null) {
            try {
                // Each state step is kept in order. Calling them again on a player that is already
                // started is allowed by MMAPI.
                player.realize();
                player.prefetch();
                player.start();
                playing = true;
            } catch (MediaException mediaException) {
                System.out.println("Can't play Audio");
            }
        }
    }

    /**
     * restart playback from the beginning.
     */
    private void restart() {
        // Rebuilding the player from the resource restarts from the beginning, even if the stream
        // has already been used up.
        close();
        System.gc();
        createPlayer();
        play();
    }

    /**
     * close the player and release it.
     */
    public final void close() {
        if (player != null) {
            player.close(); // when its data is no longer needed
            // Setting the field to null lets createPlayer() build a new one and makes repeated
            // close() calls harmless.
            player = null;
            playing = false;
        }
    }

    /**
     * run() lets a restart be handed to a Thread so the rebuild happens off the caller's thread.
     */
    public final void run() {
        restart();
    }
}

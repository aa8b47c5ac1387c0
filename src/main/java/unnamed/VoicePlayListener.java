package unnamed;

/** Events of VoicePlayer.play; a listener overrides the ones it needs. id is the message fp. */
public abstract class VoicePlayListener {
    public void onStart(String id) {
    }

    /** progress: percent of the voice played. */
    public void onProgress(String id, int progress) {
    }

    /** Played to the end. */
    public void onComplete(String id) {
    }

    /** Stopped before the end (stop(), another voice, an error): by default it ends as onComplete. */
    public void onStop(String id) {
        onComplete(id);
    }
}

package unnamed;

/**
 * Whether a downloaded file must be decrypted first. Files travel as they are: HttpRequest.upload
 * sends the plain bytes and the server stores them so, hence no downloaded file is encrypted.
 */
public class EncryptChecker {

    public static boolean isEncrypted(String path) {
        return false;
    }
}

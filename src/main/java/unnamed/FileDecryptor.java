package unnamed;

/** Decrypts a downloaded file; with plain files (see EncryptChecker) the file is already readable. */
public class FileDecryptor {

    public static String decrypt(String path) {
        return path;
    }
}

package unnamed;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.FileUtils;
import com.torratix.im.chat.R;

import java.util.Locale;

/** The type label and icon of a file, by its extension. */
public class FileTypeUtil {

    public static CharSequence getFileExtensionLabel(String fileName) {
        String extension = FileUtils.getFileExtension(fileName);
        return extension.isEmpty() ? "FILE" : extension.toUpperCase(Locale.ROOT);
    }

    public static @DrawableRes int getFileIconRes(String fileName) {
        switch (FileUtils.getFileExtension(fileName).toLowerCase(Locale.ROOT)) {
            case "pdf":
                return R.drawable.ic_file_pdf;
            case "doc":
            case "docx":
            case "txt":
                return R.drawable.ic_file_doc;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.ic_file_xls;
            case "ppt":
            case "pptx":
                return R.drawable.ic_file_ppt;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.ic_file_zip;
            case "mp4":
            case "mp3":
            case "jpg":
            case "png":
                return R.drawable.ic_file_media;
            default:
                return R.drawable.ic_file_other;
        }
    }
}

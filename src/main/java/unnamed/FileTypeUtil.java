package unnamed;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.FileUtils;
import com.torratix.im.chat.R;

import java.util.Locale;

/** The label and icon a file is shown with, from its extension. */
public class FileTypeUtil {

    /** The extension in capitals, e.g. "PDF" ("" when there is none). */
    public static CharSequence getFileExtensionLabel(String fileName) {
        return FileUtils.getFileExtension(fileName).toUpperCase(Locale.ROOT);
    }

    @DrawableRes
    public static int getFileIconRes(String fileName) {
        switch (FileUtils.getFileExtension(fileName).toLowerCase(Locale.ROOT)) {
            case "doc":
            case "docx":
            case "txt":
                return R.drawable.file_type_doc;
            case "pdf":
                return R.drawable.file_type_pdf;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.file_type_sheet;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.file_type_archive;
            default:
                return R.drawable.file_type_other;
        }
    }
}

package unnamed;

import com.arialyy.aria.core.processor.IHttpFileLenAdapter;

import java.util.List;
import java.util.Map;

/**
 * The file length for Aria downloads from the reply's Content-Length, the header name matched
 * regardless of case as HTTP has it (Aria's own reader takes only "Content-Length" spelled so,
 * and the server may send "Content-length").
 */
public class FileLenAdapter implements IHttpFileLenAdapter {

    @Override
    public long handleFileLen(Map<String, List<String>> headers) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if ("Content-Length".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                return Long.parseLong(header.getValue().get(0));
            }
        }
        return -1;
    }
}

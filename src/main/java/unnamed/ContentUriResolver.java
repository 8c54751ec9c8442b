package unnamed;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * Wraps a content or file Uri and derives a file path and file Uri from it.
 */
public class ContentUriResolver {
    private Uri fileUri;
    private Uri contentUri;
    private String filePath;

    public ContentUriResolver(Uri uri){
        if(uri.getScheme().equals("content")) {
            contentUri = uri;
            filePath = resolveExternalPath(contentUri);
            fileUri = filePath == null ? null : Uri.parse("file://" + filePath);
        }else{
            fileUri = uri;
            filePath = UriPaths.toFilePath(uri.toString());
        }
    }

    public Uri getFileUri(){
        return fileUri;
    }

    public String getFilePath(){
        return filePath;
    }

    public Uri getMediaUri(){
        // From M on, the content Uri is returned; for a file Uri input it is null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return contentUri;
        }else{
            return fileUri;
        }
    }

    // Maps the part after the "external_files" segment onto the external storage root
    private String resolveExternalPath(Uri uri){
        String uriString = uri.toString();
        // Only content Uris containing "external_files" resolve; without it, null is returned.
        // Everything after the first occurrence is kept, leading
        // slash included.
        String[] parts = uriString.split("external_files");
        if(parts.length < 2){
            return null;
        }
        String pathString = parts[1];
        String sdcardPathString = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdcardPathString + pathString;
    }
}

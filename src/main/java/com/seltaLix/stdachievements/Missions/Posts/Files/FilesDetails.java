/*
 * Holds the fields of one attachment, filled differently by its source. FilesServer uploads using
 * the Uri and name, while FilesPumper.QueryFiles sets the id, path and name from a storage
 * listing. The POSTS_KEY constants hold field key names as plain strings.
 */
package com.seltaLix.stdachievements.Missions.Posts.Files;

import android.net.Uri;

public class FilesDetails {

    public static final String POSTS_KEY_FILES = "post_files";
    public static final String POSTS_KEY_FILE_NAME = "file_name";
    public static final String POSTS_KEY_FILE_TYPE = "file_type";
    public static final String POSTS_KEY_FILE_URL = "file_url";


    private String FileId;
    private String FileType;
    private String FileUrl;
    private Uri uri;
    private String FileName;
    /**
     * A storage path such as users/<uid>/posts/<folder>/<name>, not a local path; FilesAdapter
     * lets a row be opened only when this is non-null.
     */
    private String FilePath;

    /**
     * Stays 0 until setFileSize is called.
     */
    private long FileSize;

    public FilesDetails() {
    }


    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFileUri(Uri fileUri) {
        uri = fileUri;
    }

    public Uri getFileUri() {
        return uri;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public void setFileSize(long fileSize) {
        FileSize = fileSize;
    }

    public String getFileName() {
        return FileName;
    }

    public long getFileSize() {
        return FileSize;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileUrl(String fileUrl) {
        FileUrl = fileUrl;
    }

    public String getFileUrl() {
        return FileUrl;
    }
}

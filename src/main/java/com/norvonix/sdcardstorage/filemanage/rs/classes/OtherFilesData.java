package com.norvonix.sdcardstorage.filemanage.rs.classes;

/**
 * One file of the other-files list: its position in the scan, name, path and size text.
 */
public class OtherFilesData {
    public int file_id;
    public String file_title = "";
    public String file_path = "";
    public String file_size = "";
}

package com.norvonix.sdcardstorage.filemanage.rs.classes;

/**
 * One category row of the manage screen: its title, total size text and item count text.
 */
public class ExternalSDData {
    private final String external_file_list_title;
    private final String external_total_size;
    private final String external_total_no_of_items;

    public ExternalSDData(String title, String total_size, String total_no_of_items) {
        external_file_list_title = title;
        external_total_size = total_size;
        external_total_no_of_items = total_no_of_items;
    }

    public String getExternalFileListTitle() {
        return external_file_list_title;
    }

    public String getExternalTotalSize() {
        return external_total_size;
    }

    public String getExternalTotalNoOfItems() {
        return external_total_no_of_items;
    }
}

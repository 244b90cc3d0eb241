package com.norvonix.sdcardstorage.filemanage.rs.classes;

/**
 * One image file of the SD card, as the image viewer pages through them.
 */
public class ImagesData {
    public String image_path = "";
}

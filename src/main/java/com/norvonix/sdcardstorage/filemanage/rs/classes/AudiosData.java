package com.norvonix.sdcardstorage.filemanage.rs.classes;

/**
 * One audio file of the SD card: name, path, size text and duration in ms and as text.
 */
public class AudiosData {
    public String audio_title = "";
    public String audio_path = "";
    public String audio_size = "";
    public long audio_duration = 0;
    public String audio_duration_string = "";
}

package com.albetec.voicechanger.domain;

/** A saved recording: its file name and the time text shown for it. */
public class VoiceInfo {
    private final String fileName;
    private String recordTime;

    public VoiceInfo(String fileName, String recordTime) {
        this.fileName = fileName;
        this.recordTime = recordTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}

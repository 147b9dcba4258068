package com.drabetia.english;

import java.util.Map;

/**
 * One phrase in every language, with its readings (keyed "<language>_r"), flag, parent and the
 * name of its sound in assets/sound.
 */
class TermBean extends TitleBean {
    /**
     * tid names the copied sound files and is part of the record file name; sound names only the
     * asset in assets/sound.
     */
    private final String tid;
    private final String flag;
    private final String parent;
    private final String sound;

    TermBean(String tid, String flag, String parent, String sound, Map<String, String> titles) {
        super(titles);
        this.tid = tid;
        this.flag = flag;
        this.parent = parent;
        this.sound = sound;
    }

    public String getTid() {
        return tid;
    }

    public String getFlag() {
        return flag;
    }

    public String getParent() {
        return parent;
    }

    public String getSound() {
        return sound;
    }
}

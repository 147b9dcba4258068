package com.drabetia.english;

import java.util.Map;

/**
 * One scenario: its id, its titles, whether it needs the pro item, and its sub-scenarios.
 */
class ScenarioBean extends TitleBean {
    /**
     * Matched with equals in LearnerFragment, and it becomes part of every term's local id and
     * record file name.
     */
    private final String sid;
    /**
     * When true, the cards open unlocked only with SharedClass.isItemUnlock().
     */
    private final boolean paid;
    private final SubScenarioBean[] subScenarioBeanArray;

    ScenarioBean(String sid, boolean paid, Map<String, String> titles, SubScenarioBean[] subScenarioBeanArray) {
        super(titles);
        this.sid = sid;
        this.paid = paid;
        this.subScenarioBeanArray = subScenarioBeanArray;
    }

    public String getSid() {
        return sid;
    }

    public boolean isPaid() {
        return paid;
    }

    public SubScenarioBean[] getSubScenarioBeanArray() {
        return subScenarioBeanArray;
    }
}

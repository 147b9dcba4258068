/*
 * Holds one sub-scenario's titles, through TitleBean, and its terms in data order, from which
 * LearnerFragment builds cards.
 */
package com.drabetia.english;

import java.util.Map;

/**
 * A group of terms inside a scenario.
 */
class SubScenarioBean extends TitleBean {
    private final TermBean[] termBeanArray;

    SubScenarioBean(Map<String, String> titles, TermBean[] termBeanArray) {
        super(titles);
        this.termBeanArray = termBeanArray;
    }

    public TermBean[] getTermBeanArray() {
        return termBeanArray;
    }
}

package com.drabetia.english;

/**
 * The whole phrase data: its categories in the order of res/raw/data.
 */
class PhraseBean {
    private final CategoryBean[] categoryBeanArray;

    PhraseBean(CategoryBean[] categoryBeanArray) {
        this.categoryBeanArray = categoryBeanArray;
    }

    /**
     * Returns the stored array itself, so writes to it reach every reader.
     */
    public CategoryBean[] getCategoryBeanArray() {
        return categoryBeanArray;
    }
}

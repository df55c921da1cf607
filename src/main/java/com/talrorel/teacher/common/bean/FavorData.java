/*
 * Holds one favorite item's id, title and abstract behind getters; equals and hashCode use the id
 * alone, so two items with the same id count as one in sets and maps.
 */
package com.talrorel.teacher.common.bean;

/**
 * 收藏
 */
public class FavorData {
    private int id;
    private String title;       // 标题
    private String abstrat;     // 摘要

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAbstrat() {
        return abstrat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((FavorData) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

/*
 * Holds one favorite filter category as an id and a type name; equality and hash code look only at
 * the id, so entries with equal ids collapse in hash-based collections.
 */
package com.talrorel.teacher.common.bean;

/**
 * 收藏筛选分类
 */
public class FilterData {
    private int id;
    private String type;        // 分类

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((FilterData) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

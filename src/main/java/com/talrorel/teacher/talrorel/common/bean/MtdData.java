/*
 * Holds one entry of a method list. Equality and hashing use the id alone, so two entries with the
 * same id but different titles count as duplicates in sets and maps.
 */
package com.talrorel.teacher.talrorel.common.bean;

/**
 * 教学方法 / 学习方法列表的一项，id 相同即为同一项
 */
public class MtdData {
    private int id;
    private String title;       // 标题

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((MtdData) o).id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which compares only id.
        return id;
    }
}

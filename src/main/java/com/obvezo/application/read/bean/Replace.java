/*
 * Stores one named text replacement rule as a DBFlow model. The rule pairs a first string with a
 * second string and carries an id, an enabled flag, a noRegular flag and an ordering value. Two
 * rules are equal when noRegular and first match, regardless of name, second, id, order or enabled
 * state.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class Replace extends BaseModel implements Serializable {

    private int id;

    private String name;

    private boolean enabled;

    private boolean noRegular;

    private String first;

    private String second;

    private int order;

    public Replace() {
    }

    /**
     * New rules start enabled; id and order keep their default 0 until set.
     */
    public Replace(String name, boolean noRegular, String first, String second) {
        this.name = name;
        this.enabled = true;
        this.noRegular = noRegular;
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Replace replace = (Replace) o;

        if (noRegular != replace.noRegular) {
            return false;
        }
        return !(first != null ? !first.equals(replace.first) : replace.first != null);

    }

    public String getFirst() {
        return first;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public int hashCode() {
        int result = noRegular ? 1 : 0;
        result = 31 * result + (first != null ? first.hashCode() : 0);
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isNoRegular() {
        return noRegular;
    }

    /**
     * A rule counts as valid only when both strings are present; an empty string still passes this
     * check.
     */
    public boolean isValid() {
        return first != null && second != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoRegular(boolean noRegular) {
        this.noRegular = noRegular;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    /**
     * Copies only the editable content from another rule. id, enabled and order are kept, so this
     * object keeps its identity, on/off state and position.
     */
    public void update(Replace replace) {
        name = replace.name;
        noRegular = replace.noRegular;
        first = replace.first;
        second = replace.second;
    }

}

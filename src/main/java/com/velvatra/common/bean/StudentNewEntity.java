package com.velvatra.common.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The student's editable profile form (uc/maintainfields/{id}). field lists the form's fields
 * in display order, each map keyed by field id; form lists the current values, keyed by field id.
 * The lists hold LinkedHashMaps, as the form screen casts them, so Gson keeps the server's order.
 */
public class StudentNewEntity {

    private LinkedList<LinkedHashMap<String, StudentNewMapEntity>> field;
    private LinkedList<LinkedHashMap<String, String>> form;

    @SuppressWarnings("unchecked")
    public LinkedList<Map<String, StudentNewMapEntity>> getField() {
        return (LinkedList<Map<String, StudentNewMapEntity>>) (LinkedList<?>) field;
    }

    @SuppressWarnings("unchecked")
    public LinkedList<Map<String, String>> getForm() {
        return (LinkedList<Map<String, String>>) (LinkedList<?>) form;
    }

    /**
     * One form field: its id (the key of its value in form), label, type ("input", "textarea",
     * "radio" or "checkbox") and attributes. Handed to the choose dialog in a Bundle.
     */
    public static class StudentNewMapEntity implements Serializable {

        private String id;
        private String label;
        private String type;
        private AttrEntity attr;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public AttrEntity getAttr() {
            return attr;
        }

        @Override
        public String toString() {
            return "StudentNewMapEntity{" +
                    "id='" + id + '\'' +
                    ", label='" + label + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * A field's attributes: label, placeholder, the number of lines of a textarea (rows) and the
     * choices of a radio or checkbox field (actions).
     */
    public static class AttrEntity implements Serializable {

        private String label;
        private String placeholder;
        private Integer rows;
        private List<ActionsEntity> actions;

        public String getLabel() {
            return label;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public Integer getRows() {
            return rows;
        }

        public List<ActionsEntity> getActions() {
            return actions;
        }
    }

    /**
     * One choice: the text shown (name), the value stored in form, and whether it is chosen.
     */
    public static class ActionsEntity implements Serializable {

        private String name;
        private String value;
        private boolean selected;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}

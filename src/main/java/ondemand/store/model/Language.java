/*
 * Describes one language choice by id, name and code, with a flag marking the default; the getters
 * and setters move fields straight in and out.
 */
package ondemand.store.model;

public class Language {

    private String language_id;
    private String name;
    private String code;
    /**
     * A primitive boolean, so it reads false until setDefault(true) is called.
     */
    private boolean isDefault;

    public String getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
